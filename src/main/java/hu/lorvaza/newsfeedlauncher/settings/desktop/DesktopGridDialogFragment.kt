/*
 * Lets the user pick the desktop grid size with two number pickers in a bottom dialog, writing
 * each change straight to AppSettings and mirroring it on a GridPreview. Both pickers are limited
 * to 4..6, or to 4..7 when the application reports large-grid support. onDestroyView detaches the
 * value listeners.
 */
package hu.lorvaza.newsfeedlauncher.settings.desktop

import android.os.Bundle
import android.view.View
import hu.lorvaza.newsfeedlauncher.BottomDialogFragment
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.layouts.GridPreview
import hu.lorvaza.newsfeedlauncher.layouts.NumberPicker
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

class DesktopGridDialogFragment : BottomDialogFragment() {

    override val contentLayoutId: Int = R.layout.settings_grid_size_chooser

    override fun onDestroyView() {
        view?.findViewById<NumberPicker>(R.id.picker_rows)?.setOnValueChangedListener(null)
        view?.findViewById<NumberPicker>(R.id.picker_columns)?.setOnValueChangedListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = view.context

        val appSettings = AppSettings.getInstance(context)

        val preview = view.findViewById<GridPreview>(R.id.grid_preview)
        val rowNum = appSettings.desktopRowNum()
        val columnNum = appSettings.desktopColumnNum()
        // setGridSize takes columns first, then rows.
        preview.setGridSize(columnNum, rowNum)

        view.findViewById<NumberPicker>(R.id.picker_columns).minValue = 4
        view.findViewById<NumberPicker>(R.id.picker_columns).maxValue =
            if (NewsFeedApplication.supportsLargeGrid()) 7 else 6
        view.findViewById<NumberPicker>(R.id.picker_rows).minValue = 4
        view.findViewById<NumberPicker>(R.id.picker_rows).maxValue =
            if (NewsFeedApplication.supportsLargeGrid()) 7 else 6

        // Initial values are assigned before the listeners below are attached, so opening the
        // dialog writes nothing back to AppSettings.
        view.findViewById<NumberPicker>(R.id.picker_rows).value = rowNum
        view.findViewById<NumberPicker>(R.id.picker_columns).value = columnNum

        // Each change is saved at once with no confirm step, and only the changed dimension of the
        // preview is updated.
        view.findViewById<NumberPicker>(R.id.picker_columns)
            .setOnValueChangedListener { _, _, newVal ->
                appSettings.setDesktopColumnNum(newVal)
                preview.setColumnNum(newVal)
            }

        view.findViewById<NumberPicker>(R.id.picker_rows)
            .setOnValueChangedListener { _, _, newVal ->
                appSettings.setDesktopRowNum(newVal)
                preview.setRowNum(newVal)
            }
    }
}
