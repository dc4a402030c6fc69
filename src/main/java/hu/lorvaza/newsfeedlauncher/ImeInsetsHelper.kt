package hu.lorvaza.newsfeedlauncher

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps a view's bottom clear of the keyboard and the navigation bar by padding it with the larger
 * of the two insets, on top of the padding it has now.
 */
class ImeInsetsHelper(private val activity: Activity) {

    fun setupInsets(view: View) {
        val bottomPadding = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPadding + bottom)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }
}
