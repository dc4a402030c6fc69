package hu.lorvaza.newsfeedlauncher.settings.icons

import android.app.Dialog
import android.os.Bundle
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import hu.lorvaza.newsfeedlauncher.AppUtils
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/**
 * A dialog with a seek bar for one Int setting of the icon settings; OK stores the value and
 * answers with a fragment result under the request key (argument "REQUEST_KEY", "RESULT" 0).
 */
abstract class IconSettingSeekBarDialogFragment(
    private val settingKey: String,
    private val title: Int,
    private val max: Int,
    private val defaultValue: Int
) : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val preferences = AppSettings.getInstance(context).preferences
        val padding = AppUtils.dpToPx(context, 24)
        val seekBar = SeekBar(context).apply {
            id = R.id.seekBar
            max = this@IconSettingSeekBarDialogFragment.max
            progress = preferences.getInt(settingKey, defaultValue)
            setPadding(padding, padding, padding, padding)
        }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(seekBar)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                preferences.edit().putInt(settingKey, seekBar.progress).apply()
                parentFragmentManager.setFragmentResult(requireArguments().getString("REQUEST_KEY")!!, bundleOf("RESULT" to 0))
            }
            .create()
    }

    protected fun withRequestKey(requestKey: String) = apply { arguments = bundleOf("REQUEST_KEY" to requestKey) }
}

/** The app icons' scale, in percent. */
class IconScaleDialogFragment : IconSettingSeekBarDialogFragment("app_setting_icon_scale", R.string.pref_icon_scale, 150, 100) {
    companion object {
        @JvmStatic
        fun newInstance(requestKey: String) = IconScaleDialogFragment().withRequestKey(requestKey)
    }
}

/** The app labels' scale, in percent. */
class IconFontScaleDialogFragment : IconSettingSeekBarDialogFragment("app_setting_icon_font_scale", R.string.pref_icon_font_scale, 150, 100) {
    companion object {
        @JvmStatic
        fun newInstance(requestKey: String) = IconFontScaleDialogFragment().withRequestKey(requestKey)
    }
}

/** The folder icons' background transparency, in percent. */
class FolderTransparencyDialogFragment : IconSettingSeekBarDialogFragment("pref_folder_icon_background_transparency", R.string.pref_folder_icon_background_transparency, 100, 0) {
    companion object {
        @JvmStatic
        fun newInstance(requestKey: String) = FolderTransparencyDialogFragment().withRequestKey(requestKey)
    }
}

/** The default inset of a wrapped app icon, in percent of the icon. */
class AppIconWrapInsetDialogFragment : IconSettingSeekBarDialogFragment("pref_default_app_icon_wrap_inset", R.string.pref_default_app_icon_wrap_inset, 50, 15) {
    companion object {
        @JvmStatic
        fun showDialog(fragmentManager: FragmentManager, requestKey: String) =
            AppIconWrapInsetDialogFragment().withRequestKey(requestKey).show(fragmentManager, requestKey)
    }
}

/** The default inset of a wrapped shortcut icon, in percent of the icon. */
class ShortcutWrapInsetDialogFragment : IconSettingSeekBarDialogFragment("pref_default_app_shortcut_wrap_inset", R.string.pref_default_app_shortcut_wrap_inset, 50, 15) {
    companion object {
        @JvmStatic
        fun showDialog(fragmentManager: FragmentManager, requestKey: String) =
            ShortcutWrapInsetDialogFragment().withRequestKey(requestKey).show(fragmentManager, requestKey)
    }
}
