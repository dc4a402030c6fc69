/*
 * Sets the status bar icon shade through WindowInsetsControllerCompat and tests whether a bitmap
 * is dark on average. A caller can use that test to choose between the two setters.
 */
package hu.lorvaza.newsfeedlauncher.theme

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.view.WindowInsetsControllerCompat

/** Light status bar icons, for dark content behind the bar. */
fun setLightStatusBarIcons(activity: Activity) {
    // False tells the system the bar's background is dark, so it draws light icons.
    WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars = false
}

/** Dark status bar icons, for light content behind the bar. */
fun setDarkStatusBarIcons(activity: Activity) {
    WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars = true
}

/** Whether the bitmap is dark on average: its mean luminance, over a grid of samples, is below half. */
fun isBitmapDark(bitmap: Bitmap): Boolean {
    // Samples a grid about 20 cells across the short side. A 1080x1920 bitmap gives step 54, so 20
    // columns by 36 rows. A bitmap under 20 px on its short side is sampled at every pixel.
    val step = maxOf(1, minOf(bitmap.width, bitmap.height) / 20)
    var sum = 0f
    var count = 0
    for (y in 0 until bitmap.height step step) {
        for (x in 0 until bitmap.width step step) {
            sum += Color.luminance(bitmap.getPixel(x, y))
            count++
        }
    }
    // With no samples taken the bitmap counts as not dark, and the division is never reached.
    return count > 0 && sum / count < 0.5f
}
