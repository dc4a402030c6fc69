/*
 * Groups read-only queries about the device, mostly screen measurements taken from the system's
 * resources or from resources passed in. None of them keeps state, so each call reflects the
 * current configuration.
 */
package hu.lorvaza.newsfeedlauncher

import android.content.Context
import android.content.res.Resources
import android.graphics.Point

/**
 * What the device offers the layouts.
 */
object AppFeatures {

    object DisplayUtils {
        /** The system status bar height in pixels, 0 where the system names none. */
        @JvmStatic
        fun getStatusBarHeight(): Int {
            val system = Resources.getSystem()
            // The lookup uses the platform's own resources rather than the app's, so it sees the
            // system's value for the current device.
            val id = system.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) system.getDimensionPixelSize(id) else 0
        }

        /** The system navigation bar height in pixels, 0 where the system names none. */
        @JvmStatic
        fun getNavigationBarHeight(): Int {
            val system = Resources.getSystem()
            val id = system.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (id > 0) system.getDimensionPixelSize(id) else 0
        }

        /** A tablet: the shorter screen side is at least 600dp. */
        @JvmStatic
        fun isTablet(resources: Resources): Boolean =
            resources.configuration.smallestScreenWidthDp >= 600

        /**
         * A wide layout (at least 600dp across as the screen is held now) keeps the action bar
         * collapsed instead of collapsing it on scroll.
         */
        @JvmStatic
        fun useCollapsedActionBar(resources: Resources): Boolean =
            resources.configuration.screenWidthDp >= 600

        /** The size of the display in pixels, as the screen is held now. */
        @JvmStatic
        fun getScreenSize(context: Context): Point =
            context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
    }
    /** App widget layouts can take a font resource (android:fontFamily="@font/..."), from Android 8. */
    @JvmStatic
    val supportsWidgetFonts: Boolean
        get() = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
}
