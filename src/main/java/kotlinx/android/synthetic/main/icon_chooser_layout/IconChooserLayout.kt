/*
 * Each property looks its view up with findViewById on every access; nothing is cached. Only
 * loadingIndicator is nullable and returns null where the layout lacks the view; the other
 * properties throw an exception in that case.
 */
package kotlinx.android.synthetic.main.icon_chooser_layout

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.layouts.InterceptableFrameLayout

// The views of R.layout.icon_chooser_layout, as the Kotlin Android Extensions plugin exposes them.

val Activity.container: InterceptableFrameLayout
    get() = findViewById(R.id.container)

val Activity.actionbar_motion_layout: MotionLayout
    get() = findViewById(R.id.actionbar_motion_layout)

val Activity.search: EditText
    get() = findViewById(R.id.search)

val Activity.list: RecyclerView
    get() = findViewById(R.id.list)

val Activity.loadingIndicator: ImageView?
    get() = findViewById(R.id.loadingIndicator)
