/*
 * Sets up the shared text-page layout for every subclass, which must call super.onCreate before
 * looking up views in it.
 */
package hu.lorvaza.newsfeedlauncher.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import hu.lorvaza.newsfeedlauncher.R

/**
 * Base of the settings pages that show one text: a title bar with a back button above a
 * scrolling text view.
 */
abstract class BaseSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_text_activity)
        // The title-bar button runs the same handling as the system Back key.
        findViewById<View>(R.id.backButton).setOnClickListener { onBackPressed() }
    }
}
