package hu.lorvaza.newsfeedlauncher.settings

import android.os.Build

/** What the running platform allows the settings screens to do. */
object AppFlags {
    /** SeekBar.setMin exists from Android 8.0. */
    @JvmField
    val SUPPORTS_SEEKBAR_MIN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** Before Android 6.0 location access is granted at install, so it is never asked for. */
    @JvmField
    val SKIP_LOCATION_PERMISSION = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
}
