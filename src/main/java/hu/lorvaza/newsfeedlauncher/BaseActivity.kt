/*
 * Sets the subclass's layout in onCreate, wires an optional back button, then calls
 * setupTransitionListener, so every hook runs after the views exist. The title setters write to
 * both header title views and skip any view the layout lacks.
 */
package hu.lorvaza.newsfeedlauncher

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.motion.widget.MotionLayout

/**
 * Base of the settings-style activities: shows the layout named by getLayoutId (by default a
 * header with a title above a "container" list) and then lets the subclass hook up its header
 * transition.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The null check lets layouts without a backButton view use this base too.
        findViewById<android.view.View>(R.id.backButton)?.setOnClickListener { onBackPressed() }
        setupTransitionListener()
    }

    @LayoutRes
    open fun getLayoutId(): Int = R.layout.base_activity

    /** Called after the layout is set; layouts with a MotionLayout header attach their listener. */
    open fun setupTransitionListener() {}

    /** The layout's MotionLayout, if it has one. */
    fun transitionLayout(): MotionLayout? = findViewById(R.id.actionbar_motion_layout)

    fun setHeaderTitle(@StringRes title: Int) = setHeaderTitle(getString(title))

    fun setHeaderTitle(title: CharSequence?) {
        // Both title views receive the text, and either may be absent from a layout.
        findViewById<AppCompatTextView>(R.id.actionBarTitle)?.text = title
        findViewById<AppCompatTextView>(R.id.actionBarTitleSmall)?.text = title
    }

    /** The app's settings. */
    fun getSettings(): hu.lorvaza.newsfeedlauncher.settings.AppSettings =
        hu.lorvaza.newsfeedlauncher.settings.AppSettings.getInstance(this)
}
