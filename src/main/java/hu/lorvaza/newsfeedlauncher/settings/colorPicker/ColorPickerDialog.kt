package hu.lorvaza.newsfeedlauncher.settings.colorPicker

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Picks one of a set of preset colours from a grid of swatches; tapping a swatch selects it and
 * closes the dialog. The listener learns the choice through getSelectedColor when it closes.
 */
class ColorPickerDialog : DialogFragment(), ColorPaletteAdapter.ColorSelectedListener {

    interface OnDismissListener {
        fun onColorPickerDismissed(dialog: ColorPickerDialog)
    }

    class Builder internal constructor() {
        private val args = Bundle()

        fun setTitle(@StringRes title: Int) = apply { args.putInt(ARG_TITLE, title) }

        fun setPresets(presets: IntArray) = apply { args.putIntArray(ARG_PRESETS, presets) }

        fun setPresetsDescriptions(descriptions: Array<String>) =
            apply { args.putStringArray(ARG_DESCRIPTIONS, descriptions) }

        fun setColor(color: Int) = apply { args.putInt(ARG_COLOR, color) }

        fun build(): ColorPickerDialog = ColorPickerDialog().also { it.arguments = Bundle(args) }
    }

    private var onDismissListener: OnDismissListener? = null
    private var windowAnimations: Int = 0
    private var selectedColor: Int = 0

    fun setOnDismissListener(listener: OnDismissListener?) {
        onDismissListener = listener
    }

    fun setWindowAnimations(@StyleRes animations: Int) {
        windowAnimations = animations
    }

    fun getSelectedColor(): Int = selectedColor

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val presets = args.getIntArray(ARG_PRESETS) ?: IntArray(0)
        val descriptions = args.getStringArray(ARG_DESCRIPTIONS)
        selectedColor = savedInstanceState?.getInt(ARG_COLOR) ?: args.getInt(ARG_COLOR)

        val list = RecyclerView(requireContext()).apply {
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            layoutManager = GridLayoutManager(context, 4)
            adapter = ColorPaletteAdapter(this@ColorPickerDialog, presets, presets.indexOf(selectedColor))
            if (descriptions != null) {
                addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                    override fun onChildViewAttachedToWindow(view: View) {
                        val position = getChildAdapterPosition(view)
                        if (position in descriptions.indices) view.contentDescription = descriptions[position]
                    }

                    override fun onChildViewDetachedFromWindow(view: View) {}
                })
            }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getInt(ARG_TITLE))
            .setView(list)
            .create()
            .also { dialog -> if (windowAnimations != 0) dialog.window?.setWindowAnimations(windowAnimations) }
    }

    override fun onColorSelected(color: Int) {
        selectedColor = color
        dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ARG_COLOR, selectedColor)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onColorPickerDismissed(this)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_PRESETS = "presets"
        private const val ARG_DESCRIPTIONS = "presets_descriptions"
        private const val ARG_COLOR = "color"

        @JvmStatic
        fun builder() = Builder()
    }
}
