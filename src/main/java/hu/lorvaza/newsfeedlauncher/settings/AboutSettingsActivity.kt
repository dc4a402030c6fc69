/*
 * Shows the launcher's about screen. onCreate applies the theme before super.onCreate, then styles
 * the header by orientation and dark mode, sets the small title and adds an
 * AboutPreferenceFragment into the container. getLayoutId supplies the about layout, and
 * setupTransitionListener attaches an AboutTransitionListener to the transition layout.
 */
package hu.lorvaza.newsfeedlauncher.settings

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.settings.about.AboutPreferenceFragment

class AboutSettingsActivity : BaseActivity() {

    override fun setupTransitionListener() {
        // The !! throws if transitionLayout() returns null, so the about layout must provide one.
        this.transitionLayout()!!.setTransitionListener(AboutTransitionListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs ahead of super.onCreate, as in the other themed activities of this package.
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        val isDark = NewsFeedApplication.isDarkTheme()
        val config = resources.configuration
        // The back button is tinted black in portrait or with the dark theme. Only landscape with
        // a light theme takes the else branch and makes the white title background transparent.
        // For example, landscape with the dark theme still gets the black back button.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT || isDark) {
            val backButton: ImageView = findViewById<AppCompatImageView>(R.id.backButton)
            backButton.imageTintList = ColorStateList.valueOf(Color.BLACK)
        } else {
            this.findViewById<View>(R.id.titleWhiteBackground).setBackgroundColor(Color.TRANSPARENT)
        }

        this.findViewById<AppCompatTextView>(R.id.actionBarTitleSmall)
                .setText(R.string.launcher_info)
        // The fragment is tagged "ABOUT" so it can be looked up later with findFragmentByTag.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.container, AboutPreferenceFragment(), "ABOUT")
        }.commit()
    }

    override fun getLayoutId(): Int {
        return R.layout.actionbar_layout_about
    }
}
