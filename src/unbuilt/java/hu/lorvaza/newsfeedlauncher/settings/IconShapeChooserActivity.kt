/*
 * Shows the icon shapes loaded from resources as a vertical list under a titled header, and when
 * one is tapped, hands its path back to the calling screen as an OK result and closes. The adapter
 * only reaches the activity through a weak reference.
 */
package hu.lorvaza.newsfeedlauncher.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.ui.views.setupRecyclerView
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.ThemeHelper
import hu.lorvaza.newsfeedlauncher.ViewIds
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener
import java.lang.ref.WeakReference

class IconShapeChooserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // apply theme
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        setHeaderTitle(R.string.icon_shapes)

        val headerLayout: ViewGroup = findViewById(R.id.headerLayout)

        val headerScrollListener = HeaderScrollListener(headerLayout)
        // weak reference so the adapter does not keep the activity alive
        val reference = WeakReference(this)
        // If the activity has already been collected, get() returns null and the tap is ignored.
        val iconShapeAdapter = IconShapeAdapter { shape: IconShape ->
            reference.get()?.returnChosenShape(shape)
        }

        val recyclerView = RecyclerView(this).apply {
            id = R.id.list
            layoutManager = LinearLayoutManager(context)
            adapter = iconShapeAdapter
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Scrolling the list drives the header layout found above.
            addOnScrollListener(headerScrollListener)
            // Lets items scroll through the padding area instead of being cut off at the padding
            // edge.
            clipToPadding = false
            setHasFixedSize(true)
            setupRecyclerView()
        }

        iconShapeAdapter.setShapes(IconShapeProvider.loadShapes(resources))

        // The list is only shown once it is added to the base layout's container.
        findViewById<LinearLayout>(ViewIds.container).addView(recyclerView)
    }

    companion object

    private fun returnChosenShape(shape: IconShape) {
        // The caller reads the shape path from the "CHOSEN_PATH" extra.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("CHOSEN_PATH", shape.path)
        })
        finish()
    }
}
