package hu.lorvaza.newsfeedlauncher.utils

import android.os.Build

/** The platform versions whose window and insets API the screens branch on. */
object SystemCompat {
    /** Android 11: Window.setDecorFitsSystemWindows and WindowInsets types. */
    val isAtLeastR: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /** Android 12: the system draws the overscroll stretch over the view's own background. */
    val isAtLeastS: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}
