/*
 * Shows an app icon's popup of shortcuts with an optional notification section and a footer, and
 * animates those parts open and shut by resizing them and the popup itself. Two custom animation
 * properties turn a 0..1 progress into child heights, the container's height and, when the popup
 * sits above the icon, a top margin that falls as the popup grows so its lower edge stays put.
 * While attached to a window, the container collects the application's notification events and
 * shows or removes the latest notification for the app set through setAppModel. onFinishInflate
 * binds the child views, and setIconRect and updateNotificationHeight supply geometry; the
 * animation methods read these. close removes the popup, optionally after a reveal animation built
 * from the icon rectangle.
 */
package hu.lorvaza.newsfeedlauncher.layouts

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.util.Property
import androidx.appcompat.widget.LinearLayoutCompat
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import hu.lorvaza.newsfeedlauncher.notifications.NotificationKey
import hu.lorvaza.newsfeedlauncher.notifications.NotificationRepository
import hu.lorvaza.newsfeedlauncher.animations.RevealAnimatorBuilder
import hu.lorvaza.newsfeedlauncher.notifications.NotificationInfo
import hu.lorvaza.newsfeedlauncher.notifications.NotificationEvent
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.notifications.NotificationItemView
import hu.lorvaza.newsfeedlauncher.widgets.ContextContainer
import java.lang.ref.WeakReference
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import hu.lorvaza.newsfeedlauncher.models.AppModel

/**
 * The popup's methods share two weakly held animators, so starting one animation either cancels a
 * running one or takes over its progress.
 */
class QuickShortCutContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ContextContainer(context, attrs, defStyleAttr) {

    /**
     * Full footer height in pixels. FooterHeightAnimation reaches it at progress 2/3, and
     * animateFooter(false) sets it directly.
     */
    private val footerHeight: Int =
        context.resources.getDimensionPixelSize(R.dimen.notification_footer_height)
    /**
     * Full height of the notification section. It is the maxHeight of NotificationHeightAnimation
     * and part of the footer animation's base height.
     */
    private val notificationMainHeight: Int =
        context.resources.getDimensionPixelSize(R.dimen.notification_main_height)
    lateinit var staticShortcuts: ViewGroup
    private lateinit var footer: View
    lateinit var list: LinearLayoutCompat
    /**
     * Held weakly so the container does not keep a finished animator alive. A cleared reference is
     * treated the same as no running animation.
     */
    private var footerAnimator = WeakReference<ValueAnimator?>(null)
    private var notificationAnimator = WeakReference<ValueAnimator?>(null)
    /**
     * True when the popup is placed above the icon. In that case both height animations lower the
     * top margin as they grow. It is set only through setIconRect.
     */
    private var isAboveIcon: Boolean = true
    /**
     * Event collection started in onAttachedToWindow and cancelled in onDetachedFromWindow.
     */
    private var coroutineJob: Job? = null
    private var appModel: AppModel? = null
    lateinit var notificationItemView: NotificationItemView
        private set
    lateinit var iconPopUpNotificationView: IconPopUpNotificationView
        private set
    /**
     * Sum stored by updateNotificationHeight. It is the base top margin of the notification
     * animation, and of the footer animation after notificationMainHeight is subtracted when above
     * the icon.
     */
    private var notificationHeight: Int = 0
    var iconRect: Rect? = null
    private var onCloseListener2: OnCloseListener? = null
    /**
     * Set by close and never cleared here, so every later close or hide call does nothing.
     */
    var isClosing: Boolean = false
        private set

    fun close(animate: Boolean) {
        // Returning early keeps the close listener from firing twice and stops a second reveal
        // from starting.
        if (isClosing) return
        onCloseListener2?.onClose()
        // Cleared before removal so the listener runs at most once.
        onCloseListener2 = null

        isClosing = true
        val iconRect = iconRect
        // Without a rectangle there is nothing to build the reveal from, so the view is removed at
        // once.
        if (animate && iconRect != null) {
            val anim =
                RevealAnimatorBuilder(iconRect, this, true)
                    .build().apply {
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                animation.removeListener(this)
                                // Removal waits for the reveal to end, so the popup stays on
                                // screen while it plays.
                                removeContainerStatic(this@QuickShortCutContainer)
                            }
                        })
                    }
            anim.start()
        } else {
            removeSelf()
        }
    }

    /**
     * Animation property that maps progress 0..1 onto the footer's height and alpha and onto the
     * container's height and top margin. baseHeight and baseTopMargin are the container's values
     * with the footer collapsed.
     */
    private class FooterHeightAnimation(
        private val fullHeight: Int,
        private val baseHeight: Int,
        private val baseTopMargin: Int
    ) :
        Property<QuickShortCutContainer, Float>(Float::class.javaObjectType, "footerHeight") {

        override fun set(view: QuickShortCutContainer, value: Float) {
            applyHeight(view, value)
        }

        /**
         * Always reports 0. The animators here are built with explicit start and end values, so
         * ObjectAnimator does not need to read a start value from the view.
         */
        override fun get(view: QuickShortCutContainer): Float {
            return getStartValue(view)
        }

        private fun getStartValue(view: QuickShortCutContainer): Float = 0F

        private fun applyHeight(container: QuickShortCutContainer, progress: Float) {
            // Height grows 1.5 times faster than progress and saturates at progress = 2/3; for
            // example progress = 0.5 gives 0.75 of fullHeight.
            val y = progress * 1.5F
            val height: Int = (min(1F, y) * fullHeight).toInt()

            val footer = container.footer
            var layoutParams = footer.layoutParams
            layoutParams.height = height
            footer.layoutParams = layoutParams

            // Container height is the base plus the footer's share; for example, baseHeight 500
            // and height 36 give 536.
            layoutParams = container.layoutParams as MarginLayoutParams
            layoutParams.height = baseHeight + height
            // Above the icon, the top margin drops by the same amount. With baseTopMargin 400 and
            // height 36 it becomes 364, so the bottom edge does not move.
            if (container.isAboveIcon) {
                layoutParams.topMargin = baseTopMargin - height
            }
            container.layoutParams = layoutParams
            // Fade-in only starts once progress passes 2/3: at progress = 0.8, x = 0.4, so alpha is
            // 0.4 while the height has already reached full at progress = 2/3.
            val x = 3 * progress - 2
            footer.alpha = if (x > 0F) x else 0F
        }
    }

    /**
     * Same scheme as FooterHeightAnimation, applied to the given notification view with maxHeight
     * as its full height.
     */
    private class NotificationHeightAnimation(
        private val notificationView: View,
        private val maxHeight: Int,
        private val baseHeight: Int,
        private val baseTopMargin: Int
    ) :
        Property<QuickShortCutContainer, Float>(Float::class.javaObjectType, "notificationHeight") {

        override fun set(view: QuickShortCutContainer, value: Float) {
            applyHeight(view, value)
        }

        override fun get(view: QuickShortCutContainer): Float {
            return getStartValue(view)
        }

        private fun getStartValue(view: QuickShortCutContainer): Float = 0F

        private fun applyHeight(container: QuickShortCutContainer, progress: Float) {
            // Height reaches maxHeight at progress = 2/3 (y = 2); alpha then rises from 0 at y = 2
            // to 1 at y = 3, so the view fades in only after it is fully open.
            val y = progress * 3F
            val x = y / 2F
            // For example, progress 0.5 gives y = 1.5 and x = 0.75, so height is 0.75 of maxHeight
            // and alpha stays 0 because z is negative.
            val height: Int = (min(1F, x) * maxHeight).toInt()

            val viewGroup = notificationView
            var layoutParams = viewGroup.layoutParams
            layoutParams.height = height
            viewGroup.layoutParams = layoutParams

            // The container grows and, above the icon, moves up exactly as in the footer
            // animation.
            layoutParams = container.layoutParams as MarginLayoutParams
            layoutParams.height = baseHeight + height
            if (container.isAboveIcon) {
                layoutParams.topMargin = baseTopMargin - height
            }
            container.layoutParams = layoutParams

            val z = y - 2
            viewGroup.alpha = if (z > 0F) z else 0F
        }
    }

    private fun createStaticShortcutsAnimator(
        startValue: Float,
        endValue: Float,
        animationTime: Long
    ): ValueAnimator {
        // The base height adds the shortcuts, the list and the full notification section as
        // measured at this moment, so these must already be measured when the animator is built.
        return (ObjectAnimator.ofFloat(
            this,
            FooterHeightAnimation(
                footerHeight,
                staticShortcuts.measuredHeight + list.measuredHeight + notificationMainHeight,
                if (isAboveIcon) this.notificationHeight - this.notificationMainHeight else this.notificationHeight
            ), startValue, endValue)).apply {
            duration = animationTime
        }
    }

    private fun createNotificationAnimator(
        startValue: Float,
        endValue: Float,
        animationTime: Long
    ): ValueAnimator {
        // Resizes iconPopUpNotificationView on top of the shortcuts' and list's measured heights,
        // starting from notificationHeight as the top margin.
        return (ObjectAnimator.ofFloat(
            this,
            NotificationHeightAnimation(
                iconPopUpNotificationView,
                notificationMainHeight,
                staticShortcuts.measuredHeight + list.measuredHeight,
                this.notificationHeight
            ), startValue, endValue)).setDuration(animationTime)
    }

    /**
     * With true, plays the footer animation backwards from its current progress to 0, shrinking
     * and fading the footer. With false, collapses the footer at once.
     */
    fun setFooterVisible(visible: Boolean) {
        if (visible) {
            var startValue = 1F
            val animation = footerAnimator.get()
            if (animation != null && animation.isRunning) {
                // A running animation hands over its progress, so the new one continues from the
                // same point without a jump.
                startValue = animation.animatedValue as Float
                animation.cancel()
            }
            // Duration scales with the distance to cover. From progress 0.6 the animator runs 0 to
            // 0.6 over 180 ms, and reverse() plays it from 0.6 down to 0.
            val newAnimation = createStaticShortcutsAnimator(
                0F,
                startValue,
                (startValue * 300F).toLong()
            )
            this.footerAnimator = WeakReference(newAnimation)
            newAnimation.reverse()
        } else {
            // Collapses without animation: the footer's last measured height is taken off the
            // container's top margin.
            val footY = footer.measuredHeight
            var layoutParams = footer.layoutParams
            layoutParams.height = 0
            footer.layoutParams = layoutParams
            layoutParams = this.layoutParams as MarginLayoutParams
            layoutParams.topMargin -= footY
            this.layoutParams = layoutParams
        }
    }

    /**
     * A running footer animation is stopped and the footer collapsed at once before the
     * notification section changes. With true, the notification animator reverses from its current
     * progress to 0; with false, notificationItemView is zeroed at once.
     */
    fun updateNotificationLayout(visible: Boolean) {
        val notificationView = this.notificationItemView
        val footerAnimation = footerAnimator.get()
        if (footerAnimation != null && footerAnimation.isRunning) {
            footerAnimation.cancel()
            setFooterVisible(false)
        }

        if (visible) {
            var startValue = 1F
            val animation = notificationAnimator.get()
            if (animation != null && animation.isRunning) {
                startValue = animation.animatedValue as Float
                animation.cancel()
            }
            val newAnimation = createNotificationAnimator(
                0F,
                startValue,
                (startValue * 300F).toLong()
            )
            this.notificationAnimator = WeakReference(newAnimation)
            newAnimation.reverse()
        } else {
            val footY = notificationView.measuredHeight
            var layoutParams = notificationView.layoutParams
            layoutParams.height = 0
            notificationView.layoutParams = layoutParams
            layoutParams = this.layoutParams as MarginLayoutParams
            layoutParams.topMargin -= footY
            this.layoutParams = layoutParams
        }
    }


    /**
     * Looks up and shows the current app's notification. Nothing happens before setAppModel has
     * been called.
     */
    fun showNotification(notificationSource: NotificationRepository) {
        val appModel = appModel
        if (appModel == null) {
            return
        }
        trimNotifications(notificationSource.getNotification(NotificationKey.of(appModel)))
    }

    fun showNotificationFor(
        notificationSource: NotificationRepository,
        key: NotificationKey
    ) {
        val appModel = appModel
        if (appModel == null) {
            return
        }
        // Events for other apps are ignored.
        if (NotificationKey.of(appModel) != key) {
            return
        }
        trimNotifications(notificationSource.getNotification(NotificationKey.of(appModel)))
    }

    /** Shows this popup's app's entry of the notification store's map (NotificationRepository.notifications). */
    fun setNotifications(notifications: Map<NotificationKey, NotificationInfo>) {
        val appModel = appModel ?: return
        trimNotifications(notifications[NotificationKey.of(appModel)])
    }

    fun updateNotifications(notifications: Map<NotificationKey, NotificationInfo>) = setNotifications(notifications)

    fun hide(animate: Boolean) = close(animate)

    /**
     * Reverses the children of the first child and of list by removing from the end and
     * re-appending. For [A,B,C]: i=2 gives [A,B,C], i=1 gives [A,C,B], and i=0 gives [C,B,A].
     */
    fun reverseChildOrder() {
        run {
            val parent = getChildAt(0) as ViewGroup
            var i = parent.childCount - 1
            while (i >= 0) {
                val child = parent.getChildAt(i)
                parent.removeViewAt(i)
                parent.addView(child)
                i--
            }
        }

        val parent = list
        var i = parent.childCount - 1
        while (i >= 0) {
            val child = parent.getChildAt(i)
            parent.removeViewAt(i)
            parent.addView(child)
            i--
        }
    }

    /**
     * Does nothing when the view has no parent.
     */
    fun removeSelf() {
        (parent as ViewGroup?)?.removeView(this@QuickShortCutContainer)
    }

    /**
     * The rectangle is what close(true) reveals from, and isAbove decides whether the height
     * animations move the top margin.
     */
    fun setIconRect(iconRect: Rect, isAbove: Boolean) {
        this.iconRect = iconRect
        setIsAboveIcon(isAbove)
    }

    /**
     * With true, a running notification animation is cancelled and that section collapsed at once.
     * The footer then grows from its current progress to 1 over (1 - start) × 300 ms; a start of
     * 0.25 gives 225 ms. With false, the footer gets full height instantly and that height is
     * added to the top margin.
     */
    fun animateFooter(visible: Boolean) {
        if (visible) {
            val notificationAnim = notificationAnimator.get()
            if (notificationAnim != null && notificationAnim.isRunning) {
                notificationAnim.cancel()
                animateNotification(false)
            }
            var startValue = 0F

            val animation = footerAnimator.get()
            if (animation != null && animation.isRunning) {
                startValue = animation.animatedValue as Float
                animation.cancel()
            }

            val newAnimation = createStaticShortcutsAnimator(
                startValue,
                1F,
                ((1F - startValue) * 300F).toLong()
            )
            this.footerAnimator = WeakReference(newAnimation)
            newAnimation.start()
        } else {
            var layoutParams = footer.layoutParams
            layoutParams.height = footerHeight
            footer.layoutParams = layoutParams
            layoutParams = this@QuickShortCutContainer.layoutParams as MarginLayoutParams
            layoutParams.topMargin += footerHeight
            this@QuickShortCutContainer.layoutParams = layoutParams
        }
    }

    /**
     * With true, grows the notification section from its current progress to 1, timed as in
     * animateFooter. With false, collapses it at once, as updateNotificationLayout(false) does.
     */
    fun animateNotification(visible: Boolean) {
        val notificationView = this.notificationItemView
        if (visible) {
            var startValue = 0F
            val animation = notificationAnimator.get()
            if (animation != null && animation.isRunning) {
                startValue = animation.animatedValue as Float
                animation.cancel()
            }
            val newAnimation = createNotificationAnimator(
                startValue,
                1F,
                ((1F - startValue) * 300F).toLong()
            ).apply {
                addListener(object : AnimatorListenerAdapter() {
                    // When the animation starts, the parent of notificationItemView is made
                    // visible. The footer inside notificationItemView, a different view from the
                    // container's footer, is then collapsed and hidden.
                    override fun onAnimationStart(animation: Animator) {
                        animation.removeListener(this)
                        (notificationView.parent as View).visibility = View.VISIBLE
                        val footer = notificationView.findViewById<ViewGroup>(R.id.footer)
                        var layoutParams = footer.layoutParams
                        layoutParams.height = 0
                        footer.layoutParams = layoutParams
                        footer.alpha = 0F
                    }
                })
            }
            this.notificationAnimator = WeakReference(newAnimation)
            newAnimation.start()
        } else {
            val footY = notificationView.measuredHeight
            var layoutParams = notificationView.layoutParams
            layoutParams.height = 0
            notificationView.layoutParams = layoutParams
            layoutParams = this.layoutParams as MarginLayoutParams
            layoutParams.topMargin -= footY
            this.layoutParams = layoutParams
        }
    }

    /**
     * Handles three cases. With no active notification while the view still shows one, it fades
     * out and collapses. With an active notification, it shows the latest, growing the section
     * back if it had faded out. In any other case it does nothing.
     */
    private fun trimNotifications(notificationData: NotificationInfo?) {
        val notificationView = this.notificationItemView
        if ((notificationData == null || !notificationData.isActive()) && notificationView.hasContent()) {
            // The fade length comes from an integer resource, in milliseconds.
            val duration = resources.getInteger(R.integer.config_removeNotificationViewDuration).toLong()
            val animator = ObjectAnimator.ofFloat(notificationView, View.ALPHA, 0F)
            animator.duration = duration

            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeListener(this)

                    try {
                        // After the fade, updateNotificationLayout(true) collapses the section by
                        // reversing its animator. Exceptions are printed rather than thrown out of
                        // the animation callback.
                        setNotificationVisibleStatic(this@QuickShortCutContainer, true)
                    } catch (t: Exception) {
                        t.printStackTrace()
                    }
                }
            })

            // The single fade animator is played through an AnimatorSet.
            AnimatorSet().apply {
                play(animator)
            }.start()
            return
        }

        if (notificationData != null && notificationData.isActive()) {
            // One that comes after the last went (the view faded out and collapsed) grows it in again.
            if (notificationView.alpha == 0F) {
                notificationView.alpha = 1F
                animateNotification(true)
            }
            notificationView.notification = notificationData.latest
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Collection runs in the application's scope, which the view does not own, so the job is
        // kept and cancelled on detach. collectLatest cancels the handling of one event when a
        // newer event arrives.
        this.coroutineJob = (context.applicationContext as NewsFeedApplication).applicationScope.launch {
            val source = (context.applicationContext as NewsFeedApplication).notificationRepository
            source.getEvents()
                .collectLatest {
                    when (it) {
                        is NotificationEvent.Added -> {
                            // Added and Updated events carry an app key, and showNotificationFor
                            // drops any that are for other apps.
                            notifyAppChangedStatic(
                                this@QuickShortCutContainer,
                                source,
                                it.component()
                            )
                        }
                        is NotificationEvent.Updated -> {
                            notifyAppChangedStatic(
                                this@QuickShortCutContainer,
                                source,
                                it.component()
                            )
                        }
                        is NotificationEvent.Cleared -> {
                            // A Cleared event is handled without its key; the current app's entry
                            // is looked up again.
                            showNotificationStatic(this@QuickShortCutContainer, source)
                        }
                    }
                }
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelled before super, so events stop reaching a view that has left its window.
        this.coroutineJob?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Binds the lateinit views. Reading any of them before this runs throws.
        notificationItemView = findViewById(R.id.notification_view)
        iconPopUpNotificationView = findViewById(R.id.notifications)
        list = findViewById(R.id.list)
        staticShortcuts = findViewById(R.id.static_shortcuts)
        footer = findViewById(R.id.footer)
    }

    fun updateNotificationHeight(notificationItemViewHeight: Int) {
        // The stored sum is read only when an animator is built, so calling this later does not
        // change an animation already running.
        notificationHeight = notificationItemViewHeight + notificationItemView.measuredHeight
    }

    fun setAppModel(appModel: AppModel) {
        this.appModel = appModel
    }

    fun setOnCloseListener(onCloseListener: OnCloseListener) {
        this.onCloseListener2 = onCloseListener
    }

    private fun setIsAboveIcon(isAboveIcon: Boolean) {
        this.isAboveIcon = isAboveIcon
    }

    interface OnCloseListener {
        fun onClose()
    }

    /**
     * Forwarders used from animation callbacks and the event collector. Each one passes the call
     * on to the given container.
     */
    companion object {
        @JvmStatic
        private fun notifyAppChangedStatic(
            quickShortCutContainer: QuickShortCutContainer,
            notificationSource: NotificationRepository,
            key: NotificationKey
        ) {
            quickShortCutContainer.showNotificationFor(notificationSource, key)
        }

        @JvmStatic
        private fun removeContainerStatic(quickShortCutContainer: QuickShortCutContainer) {
            quickShortCutContainer.removeSelf()
        }

        @JvmStatic
        private fun setNotificationVisibleStatic(
            quickShortCutContainer: QuickShortCutContainer,
            visibleNotification: Boolean
        ) {
            quickShortCutContainer.updateNotificationLayout(visibleNotification)
        }

        @JvmStatic
        private fun showNotificationStatic(
            quickShortCutContainer: QuickShortCutContainer,
            notificationSource: NotificationRepository
        ) {
            quickShortCutContainer.showNotification(notificationSource)
        }
    }
}
