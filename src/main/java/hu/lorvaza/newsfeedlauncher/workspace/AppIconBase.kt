/*
 * Shows an app as a TextView with the app's icon as the top compound drawable and the label under
 * it. bindModel stores the model, re-applies the icon settings, and sets the label and a private
 * copy of the icon drawable. A tap calls launch. The listener receives long clicks and touches,
 * while onTouchEvent records the touch-down point that drag code compares moves against.
 * getIconRect derives the icon's bounds from the view width, the top padding and iconSize,
 * matching where a horizontally centred top drawable is drawn.
 */
package hu.lorvaza.newsfeedlauncher.workspace

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.Color
import android.os.Process
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.models.AppModel
import hu.lorvaza.newsfeedlauncher.settings.AppSettings

/**
 * An icon of the desktop, the dock, a folder or the app drawer: the app's icon above its label.
 * A tap launches the app, a long press goes to the [AppIconListener].
 */
open class AppIconBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * This is null until bindModel runs, and bindModel(null) sets it back to null.
     */
    private var model: AppModel? = null

    /** The app shown; throws if none is bound yet. Setting it binds the label and the icon. */
    var appModel: AppModel
        get() = model ?: throw IllegalStateException("No app bound to this icon")
        set(value) = bindModel(value)

    val hasAppModel: Boolean
        get() = model != null

    /**
     * The default sizes are captured once, before any scaling, so repeated calls to applyIconScale
     * scale from the originals instead of compounding.
     */
    private val defaultIconSize = resources.getDimensionPixelSize(R.dimen.app_icon_view_default_size)
    private val defaultTextSize = textSize

    /** Width and height of the icon drawable in pixels. */
    var iconSize: Int = defaultIconSize
        set(value) {
            field = value
            // Re-assigning the current drawable runs the icon setter again, which re-applies the
            // bounds at the new size.
            icon = icon
        }

    var listener: AppIconListener? = null
        set(value) {
            field = value
            // The same object serves as both long-click and touch listener; assigning null clears
            // both.
            setOnLongClickListener(value)
            setOnTouchListener(value)
        }

    /** The last touch-down position inside this view, or -1 when none was seen. */
    var touchX = -1f
        private set
    var touchY = -1f
        private set

    /**
     * Index 1 of compoundDrawables is the top drawable.
     */
    open var icon: Drawable?
        get() = compoundDrawables[1]
        set(value) {
            // setCompoundDrawables uses the drawable's own bounds, so every icon is drawn as an
            // iconSize square whatever its intrinsic size.
            value?.setBounds(0, 0, iconSize, iconSize)
            setCompoundDrawables(null, value, null, null)
        }

    init {
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        maxLines = 1
        ellipsize = android.text.TextUtils.TruncateAt.END
        setTextColor(Color.WHITE)
        isClickable = true
        // A tap on an unbound icon throws, through the appModel getter in launch.
        setOnClickListener { launch() }
        // Kotlin runs initializers in declaration order, so defaultIconSize and defaultTextSize
        // are already set here.
        applyIconScale()
    }

    /** Takes the icon size and label size of the icon settings (percent of the default sizes). */
    fun applyIconScale() {
        val preferences = AppSettings.getInstance(context).preferences
        // Integer arithmetic truncates: a 96 px default at 120 % gives 96 * 120 / 100 = 115 px.
        iconSize = defaultIconSize * preferences.getInt("app_setting_icon_scale", 100) / 100
        // Dividing by 100f keeps the fraction of the scaled text size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * preferences.getInt("app_setting_icon_font_scale", 100) / 100f)
    }

    @JvmOverloads
    open fun bindModel(appModel: AppModel?, animate: Boolean = false) {
        model = appModel
        // Re-applying the scale on each bind picks up icon settings changed since the view was
        // built.
        applyIconScale()
        text = appModel?.label
        contentDescription = appModel?.label
        // The constant state gives a separate, mutated drawable, so the bounds set on it do not
        // touch the model's shared drawable. A drawable without a constant state is used as it is.
        icon = appModel?.icon?.constantState?.newDrawable(resources)?.mutate() ?: appModel?.icon
        if (animate) {
            // With animate, the view grows from nothing to full size with the default animation
            // duration.
            scaleX = 0f
            scaleY = 0f
            animate().scaleX(1f).scaleY(1f).start()
        }
    }

    open fun setTextAlpha(alpha: Float) {
        // This keeps the RGB bits and replaces the alpha byte. For example, alpha 0.5 gives (0.5 *
        // 255).toInt() = 127, so 0x7F becomes the top byte.
        setTextColor(currentTextColor and 0x00FFFFFF or ((alpha * 255).toInt() shl 24))
    }

    /** The icon's bounds in this view's coordinates. */
    open fun getIconRect(): Rect = Rect().also { fillIconRect(it) }

    open fun fillIconRect(rect: Rect) {
        val left = (width - iconSize) / 2
        rect.set(left, paddingTop, left + iconSize, paddingTop + iconSize)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only touch-down is recorded, and the values stay after the touch ends.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            touchX = event.x
            touchY = event.y
        }
        // Calling super keeps the click and long-click handling that the listeners rely on.
        return super.onTouchEvent(event)
    }

    /** The icon stays in place, hidden, while its drag shadow moves. */
    open fun prepareForDrag() {
        visibility = View.INVISIBLE
    }

    /** Starts the app's activity, scaling up from the icon. */
    open fun launch() {
        val app = appModel
        // The bounds are converted to screen coordinates and passed to the system as the launch
        // source.
        val bounds = getIconRect().also {
            val location = IntArray(2)
            getLocationOnScreen(location)
            it.offset(location[0], location[1])
        }
        // The scale-up animation starts from the whole view, not only from the icon rect.
        val options = ActivityOptions.makeScaleUpAnimation(this, 0, 0, width, height).toBundle()
        // Apps of the launcher's own user are started directly; apps of other profiles go through
        // LauncherApps, which starts the activity in that user.
        if (app.user == Process.myUserHandle()) {
            // An app of this profile starts as Android starts it from a launcher; a missing one
            // throws ActivityNotFoundException to the caller.
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(app.componentName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            intent.sourceBounds = bounds
            context.startActivity(intent, options)
            return
        }
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        launcherApps.startMainActivity(app.componentName, app.user, bounds, options)
    }

    /**
     * The settings screen can compare changed preference keys against this set to decide whether
     * icon views need refreshing.
     */
    companion object {
        /** The settings of the icon settings screen that change how the icon views look. */
        @JvmField
        val ICON_SETTINGS = setOf(
            "app_setting_icon_scale", "app_setting_icon_font_scale", "pref_folder_style", "pref_folder_icon_background",
            "pref_automatic_folder_icon_background_color", "pref_folder_icon_background_transparency", "pref_notification_dot_location"
        )
    }
}
