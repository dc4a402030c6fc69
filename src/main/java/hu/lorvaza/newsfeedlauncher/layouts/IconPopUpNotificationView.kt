package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The notification section of the app popup (R.id.notifications), holding its
 * NotificationItemView; the popup animates its height when a notification comes or goes.
 */
class IconPopUpNotificationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs)
