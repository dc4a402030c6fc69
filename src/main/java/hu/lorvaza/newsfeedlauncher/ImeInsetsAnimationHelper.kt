package hu.lorvaza.newsfeedlauncher

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Like [ImeInsetsHelper], but the padding follows the keyboard frame by frame while the system
 * animates it in or out (API 30+).
 */
class ImeInsetsAnimationHelper(private val activity: Activity) {

    fun setupAnimatedInsets(view: View) {
        val bottomPadding = view.paddingBottom
        val applyBottom = { insets: WindowInsetsCompat ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars()).bottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottomPadding + bottom)
        }
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            applyBottom(insets)
            insets
        }
        ViewCompat.setWindowInsetsAnimationCallback(
            view,
            object : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_STOP) {
                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: MutableList<WindowInsetsAnimationCompat>
                ): WindowInsetsCompat {
                    applyBottom(insets)
                    return insets
                }
            }
        )
        ViewCompat.requestApplyInsets(view)
    }
}
