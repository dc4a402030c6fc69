/*
 * Shows the available widgets in a list fed by a fragment-scoped ViewModel, and lets the user
 * long-press one to drag it onto the home screen. onTouch records where the finger is on a widget
 * image, and onLongClick then starts the drag from that recorded point. startWidgetDrag turns the
 * widget's minimum size into a cell span and then into pixels, builds a drag view and a glowing
 * preview, and passes both to the platform drag-and-drop call. The icon cell size is read in
 * onViewCreated, so no drag can start before the view exists.
 */
package hu.lorvaza.newsfeedlauncher.widgets

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils
import hu.lorvaza.newsfeedlauncher.utils.setPaddings
import hu.lorvaza.newsfeedlauncher.AppFeatures
import hu.lorvaza.newsfeedlauncher.DrawableRenderer
import hu.lorvaza.newsfeedlauncher.Main
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.layouts.IconGridLayout.LayoutParams as IconLayoutParams
import hu.lorvaza.newsfeedlauncher.workspace.DragStartCallback
import hu.lorvaza.newsfeedlauncher.workspace.WidgetDragShadows
import hu.lorvaza.newsfeedlauncher.workspace.WidgetPreviewView
import hu.lorvaza.newsfeedlauncher.workspace.grid.WidgetSizeCalculator
import hu.lorvaza.springrecyclerview.SpringRecyclerView

class WidgetChooserFragment : Fragment(), View.OnLongClickListener, View.OnTouchListener {

    /**
     * Pixel size of one home-screen cell, taken from Main in onViewCreated; it is used to scale
     * cell spans to pixels.
     */
    private lateinit var mDesktopIconSize: Point
    /**
     * Last touch x and y within a widget image; this stays at 0,0 until the first touch.
     */
    private val touchPosition = floatArrayOf(0f, 0f)

    private fun startWidgetDrag(view: ImageView, x: Float, y: Float) {
        val context = requireContext()
        val drawable = BitmapDrawable(resources, ViewUtils.createBitmap(view))
        val widgetItem = view.tag as WidgetItem

        val main = (activity as Main)
        val layout = main.mainScreenFragment!!.getRootLayout()!!

        // Available height is the screen height minus the navigation and status bars; the result
        // is a span counted in cells, not pixels.
        val widgetSize = WidgetSizeCalculator.calculate(
            widgetItem.info.minWidth,
            widgetItem.info.minHeight,
            mDesktopIconSize,
            layout.width,
            (resources.displayMetrics.heightPixels - AppFeatures.DisplayUtils.getNavigationBarHeight() - AppFeatures.DisplayUtils.getStatusBarHeight())
        )

        // For example, a 2x3 span with 100x120 px cells gives a 200x360 px drag view and preview.
        val widgetWidth = widgetSize.x * mDesktopIconSize.x
        val widgetHeight = widgetSize.y * mDesktopIconSize.y

        // Size 0 with UNSPECIFIED lets each view choose its own measured size from its layout
        // params and content.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        val dragView = ImageView(context).also {
            it.layoutParams = IconLayoutParams(widgetWidth, widgetHeight)
            it.setImageDrawable(view.drawable)
            it.measure(spec, spec)
            it.invalidate()
        }

        // The snapshot of the tapped image is darkened with black and sized to the widget's pixel
        // bounds before being rendered.
        drawable.setColorFilter(PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.DARKEN))
        drawable.setBounds(0, 0, widgetWidth, widgetHeight)

        val canvas = Canvas()
        val drawableRenderer = DrawableRenderer.newInstance(context.applicationContext)
        val bitmap = drawableRenderer.createBitmap(drawable, 1f, 1f, false)
        // A glow is drawn only when the renderer produced a bitmap; a null bitmap skips this step.
        bitmap?.let { drawableRenderer.drawGlow(it, canvas) }


        // The rendered bitmap is tinted white to serve as the drop preview.
        val previewAlpha = BitmapDrawable(resources, bitmap).apply {
            setTint(Color.WHITE)
        }

        val previewView = WidgetPreviewView.factory.create(view.context, previewAlpha).apply {
            layoutParams = IconLayoutParams(widgetWidth, widgetHeight)
            measure(spec, spec)
        }

        // Main is prepared before the drag begins, so it is ready when drag events arrive.
        main.prepareForDrag()

        // No clip data is sent; the shadow is anchored at the touch point, and the
        // DragStartCallback is the drag's local state, so drop targets in this process can read
        // the views, offsets and WidgetItem from it.
        ViewCompat.startDragAndDrop(
            view,
            null,
            WidgetDragShadows.WidgetDragStartAction(
                view,
                x.toInt(),
                y.toInt()
            ),
            DragStartCallback(
                dragView,
                previewView,
                x,
                y,
                widgetItem
            ),
            0
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.widget_list, container, false)
    }

    override fun onLongClick(view: View): Boolean {
        // Only ImageViews tagged with a WidgetItem start a drag; returning false leaves the
        // long-click unconsumed.
        if (view is ImageView && view.tag is WidgetItem) {
            startWidgetDrag(view, touchPosition[0], touchPosition[1])
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Returning false keeps the touch unconsumed, so long-click detection still runs and can
        // use the stored position.
        if (view is ImageView) {
            touchPosition[0] = motionEvent.x
            touchPosition[1] = motionEvent.y
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDesktopIconSize = (requireActivity() as Main).iconCellSize
        val adapter = WidgetAdapter(this)
        // Stable IDs are enabled before the adapter is attached to the list.
        adapter.setHasStableIds(true)
        val recyclerView = requireView().findViewById<SpringRecyclerView>(R.id.list).also {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
            it.setPaddings(top = true)
        }
        val widgetChooserViewModel = ViewModelProvider(this).get(WidgetChooserViewModel::class.java)
        val widgetListObserver = WidgetListObserver(adapter)
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, while the
        // ViewModel survives view recreation.
        widgetChooserViewModel.getItems().observe(viewLifecycleOwner, widgetListObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /** The tag of the widget list over the home screen. */
        const val TAG = "widgetList"
    }

    /**
     * Forwards each emitted widget list to the adapter unchanged.
     */
    private class WidgetListObserver(private val mAdapter: WidgetAdapter) :
        Observer<List<WidgetListItem>> {
        override fun onChanged(items: List<WidgetListItem>) {
            mAdapter.setItems(items)
        }

    }


}
