/*
 * Builds its layout in code: a row holding the icon and a text column, followed by an empty
 * footer. Setting notification copies its title, text and icon into these views. A tap anywhere on
 * the view sends the notification's content intent.
 */
package hu.lorvaza.newsfeedlauncher.notifications

import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import hu.lorvaza.newsfeedlauncher.R

/**
 * The popup's notification: icon, title and text of the app's newest notification, above a
 * footer (R.id.footer) that the popup folds while the notification grows in. A tap sends the
 * notification's content intent.
 */
class NotificationItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val titleView = TextView(context)
    private val textView = TextView(context)

    var notification: StatusNotification? = null
        set(value) {
            field = value
            titleView.text = value?.title
            textView.text = value?.text
            // ImageView.setImageIcon exists only from API 23, so older devices show no icon.
            if (Build.VERSION.SDK_INT >= 23) iconView.setImageIcon(value?.icon)
        }

    init {
        orientation = VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.notification_padding)
        val iconSize = resources.getDimensionPixelSize(R.dimen.notification_icon_size)
        val main = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(iconView, LayoutParams(iconSize, iconSize))
            // Width 0 with weight 1 lets the text column take all the space the icon leaves.
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                setPaddingRelative(padding, 0, 0, 0)
                titleView.maxLines = 1
                // The title is limited to one line and the text to two, so long notifications do
                // not make the row taller.
                textView.maxLines = 2
                addView(titleView)
                addView(textView)
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(main, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The footer starts at height 0 and carries the id under which it can be found.
        addView(FrameLayout(context).apply { id = R.id.footer }, LayoutParams(LayoutParams.MATCH_PARENT, 0))
        setOnClickListener { send() }
    }

    /**
     * False until a notification is set, and again after it is set to null.
     */
    fun hasContent(): Boolean = notification != null

    private fun send() {
        try {
            notification?.contentIntent?.send()
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
        }
    }
}
