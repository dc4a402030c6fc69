/*
 * Lets the user pick an icon shape and returns it to the caller. onCreate builds a RecyclerView in
 * code, fills its adapter from IconShapeHelper.loadShapes and adds it to the container. A tap goes
 * through ShapeSelectionHandler, which holds the activity weakly, to finishWithShape.
 * finishWithShape puts the shape's path in the result intent and finishes with RESULT_OK. Nothing
 * is saved here, so the caller has to read the extra.
 */
package hu.lorvaza.newsfeedlauncher.settings.iconShape

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.icons.IconShape
import hu.lorvaza.newsfeedlauncher.icons.IconShapeHelper
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils
import java.lang.ref.WeakReference

class IconShapeChooserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)
        setHeaderTitle(R.string.icon_shapes)

        val headerLayout = findViewById<ViewGroup>(R.id.headerLayout)
        val headerScrollListener = HeaderScrollListener(headerLayout)

        val handler = ShapeSelectionHandler(WeakReference(this))
        val adapter = IconShapeAdapter(handler)

        val list = RecyclerView(this).apply {
            id = R.id.list
            layoutManager = LinearLayoutManager(this.context)
            // The this. qualifier is needed here. Inside apply, a bare adapter resolves to the
            // local IconShapeAdapter, and assigning to that val would not compile.
            this.adapter = adapter
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addOnScrollListener(headerScrollListener)
            this.clipToPadding = false
            setHasFixedSize(true)
            ViewUtils.setupList(this, true, true, true)
        }

        // Shapes are loaded on the main thread and set once. With no observer, the list does not
        // change while this screen is open.
        adapter.setItems(IconShapeHelper.loadShapes(resources))

        val container = findViewById<LinearLayout>(R.id.container)
        container.addView(list)
    }

    private fun finishWithShape(shape: IconShape) {
        val intent = Intent()
        // Only the path is returned, under the key "CHOSEN_PATH", which the caller must read with
        // the same key.
        intent.putExtra("CHOSEN_PATH", shape.path)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * It holds the activity weakly, so a tap is ignored if the activity has been collected. invoke
     * just forwards to onItemSelected.
     */
    private class ShapeSelectionHandler(
            private val activityRef: WeakReference<IconShapeChooserActivity>
    ) : (IconShape) -> Unit {

        override fun invoke(shape: IconShape) {
            onItemSelected(shape)
        }

        fun onItemSelected(item: IconShape) {
            activityRef.get()?.finishWithShape(item)
        }
    }
}
