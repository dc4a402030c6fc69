/*
 * Shows the YouTube channels of the signed-in account as a checkable list and lets the user
 * subscribe or unsubscribe, storing each change in the feed repository. The list, profile header
 * and loading indicator are driven by an activity-scoped YoutubeViewModel, which this fragment
 * observes as the state observer and through a separate feed-list observer. The list is built only
 * when a stored account name exists in the "youtube" preferences. Logging out stops feed sync,
 * clears that name and runs YoutubeLogoutTask, and a later "LOGOUT" state action marks the
 * activity as logged out.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.api.client.util.ExponentialBackOff
import hu.lorvaza.newsfeedlauncher.utils.OnClickActionListener
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed as FeedItem
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.AppFeatures
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener
import hu.lorvaza.newsfeedlauncher.transitions.TitleTransitionListener
import hu.lorvaza.newsfeedlauncher.layouts.BugLessMotionLayout
import hu.lorvaza.newsfeedlauncher.layouts.CircleImageView
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedListAdapter
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedViewHolder
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.newsFeed.youtube.YoutubeProfileData as AccountInfo

class YoutubeSubscriptionsFragment : Fragment(), FeedListAdapter.Callback,
    Observer<YoutubeStates.YoutubeState> {

    /**
     * Created in onCreate so the same adapter is reattached when the view is recreated.
     */
    private lateinit var feedListAdapter: FeedListAdapter

    /**
     * Order matters: sync is told to stop before the stored account is cleared and the logout task
     * starts cleaning up feeds and thumbnails.
     */
    private fun logout() {
        val activity = requireActivity() as YoutubeSetupActivity

        val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        localBroadcastManager.sendBroadcast(Intent("app.BroadcastEvent.TYPE_FEED_SYNC_STOP"))

        activity.getSharedPreferences(
            "youtube",
            Context.MODE_PRIVATE
        ).edit {
            // Writing null removes the key, so a later onViewCreated finds no account and skips
            // building the list.
            putString("youtubeAccountName", null)
        }

        val application = activity.applicationContext as NewsFeedApplication
        YoutubeLogoutTask(
            activity,
            application.feedRepository,
            application.thumbnailStorage
        ).execute()
    }

    /**
     * Fades the indicator over 300 ms and starts or stops its animation when it is an
     * AnimatedVectorDrawable. If the view is already gone, this does nothing.
     */
    private fun setLoadingIndicatorVisible(visible: Boolean) {
        val loadingIndicator: AppCompatImageView? = view?.findViewById(R.id.loadingIndicator)

        if (loadingIndicator != null) {
            val drawable = loadingIndicator.drawable
            if (visible) {
                loadingIndicator.animate().alpha(1f).setDuration(300).start()
                if (drawable is AnimatedVectorDrawable) {
                    drawable.start()
                }
            } else {
                loadingIndicator.animate().alpha(0f).setDuration(300).start()
                if (drawable is AnimatedVectorDrawable) {
                    drawable.stop()
                }
            }
        }
    }

    /**
     * A null account leaves the header unchanged. Otherwise both the large and small header name
     * and picture are filled, so either title state shows the profile.
     */
    private fun showProfile(accountInfo: AccountInfo?) {
        if (accountInfo != null) {
            val name: AppCompatTextView? = view?.findViewById(R.id.name)
            name?.text = accountInfo.name
            val nameSmall: AppCompatTextView? = view?.findViewById(R.id.nameSmall)
            nameSmall?.text = accountInfo.name

            val imageView: CircleImageView? = view?.findViewById(R.id.profilePic)
            imageView?.let {
                Glide.with(it)
                    .load(accountInfo.profilePicUrl)
                    .into(it)
            }
            val imageViewSmall: CircleImageView? = view?.findViewById(R.id.profilePicSmall)
            imageViewSmall?.let {
                Glide.with(it)
                    .load(accountInfo.profilePicUrl)
                    .into(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val feedAdapter = FeedListAdapter(this)
        // Stable ids let the RecyclerView keep item views matched across setItems updates.
        feedAdapter.setHasStableIds(true)
        this.feedListAdapter = feedAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.settings_news_feed_youtube_list, container, false)
    }

    /**
     * Listeners are detached before the view goes away so the lambdas no longer reference this
     * fragment through it.
     */
    override fun onDestroyView() {
        val backButton: AppCompatImageView? = view?.findViewById(R.id.backButton)

        if (backButton != null) {
            backButton.setOnClickListener(null)
        }

        val button: AppCompatImageButton? = view?.findViewById(R.id.login_button)
        if (button != null) {
            button.setOnClickListener(null)
        }

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context

        val application = context.applicationContext as NewsFeedApplication
        // Must be set before any checkbox change, since onCheckedChanged uses the repository
        // directly.
        this.repository = application.feedRepository
        // login button
        val button: AppCompatImageButton = view.findViewById(R.id.login_button)
        button.setOnClickListener(OnClickActionListener {
            logout()
        })
        ViewUtils.setupActionButton(button)

        ViewUtils.setupRootView(view)

        // back button
        val backButton: AppCompatImageView = view.findViewById(R.id.backButton)
        backButton.setOnClickListener(OnClickActionListener {
            requireActivity().onBackPressed()
        })
        ViewUtils.setupTouch(backButton)

        // auth
        val credential = AccountCredential.usingOAuth2(
            context.applicationContext,
            setOf(YoutubeSetupActivity.scope())
        )
            .setBackOff(ExponentialBackOff())

        val preferences: SharedPreferences =
            requireActivity().getSharedPreferences(
                "youtube",
                Context.MODE_PRIVATE
            )

        val accountName: String? =
            preferences.getString("youtubeAccountName", null)

        if (accountName != null) {
            val appSettings: AppSettings = AppSettings.getInstance(context)
            val accountInfo = appSettings.getAccountInfo()
            // The cached profile is shown immediately only if it belongs to the currently stored
            // account, which avoids showing a previous account's name and picture.
            if (accountName == accountInfo?.email) {
                showProfile(accountInfo)
            }

            // RecyclerView
            val list: RecyclerView = view.findViewById(R.id.list)
            list.setHasFixedSize(true)
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = feedListAdapter
            list.isNestedScrollingEnabled = true
            list.clipToPadding = false
            ViewUtils.setupList(list, true, true, true)
            // Scoped to the activity, so data survives fragment recreation. Observing with
            // viewLifecycleOwner removes both observers when this view is destroyed.
            ViewModelProvider(requireActivity()).get(YoutubeViewModel::class.java)
                .also { youtubeViewModel ->
                    youtubeViewModel.loadState(credential, accountName).observe(viewLifecycleOwner, this)
                    youtubeViewModel.feedItems().observe(viewLifecycleOwner, object :
                        Observer<List<FeedItem>> {
                        override fun onChanged(feeds: List<FeedItem>) {
                            feedListAdapter.setItems(feeds)
                        }
                    })
                }

            val headerLayout: ConstraintLayout = view.findViewById(R.id.headerLayout)
            HeaderScrollListener(headerLayout).also {
                // The same list view as above, looked up again; scrolling it collapses or expands
                // the header.
                view.findViewById<RecyclerView>(R.id.list).addOnScrollListener(it)
            }

            val isAnimationDisabled: Boolean = NewsFeedApplication.isAnimationDisabled()
            val isTablet: Boolean = AppFeatures.DisplayUtils.isTablet(resources)

            // On tablets with animations enabled, the collapse transition is replaced and the big
            // title hidden. Otherwise the transition listener switches between the big and small
            // titles as the bar collapses.
            if (isTablet && !isAnimationDisabled) {
                // Disable MotionLayout collapse on tablet
                val motionLayout: BugLessMotionLayout = view.findViewById(R.id.actionbar_motion_layout)
                motionLayout.loadLayoutDescription(R.xml.actionbar_scene_collapsed_disabled)
                val actionBarTitleBig: ConstraintLayout = view.findViewById(R.id.actionBarTitle)
                actionBarTitleBig.alpha = 0.0f
            } else {
                val layout: BugLessMotionLayout = view.findViewById(R.id.actionbar_motion_layout)
                val actionBarTitleBig: ConstraintLayout = view.findViewById(R.id.actionBarTitle)
                val actionBarTitleSmall: ConstraintLayout =
                    view.findViewById(R.id.actionBarTitleSmall)

                layout.setTransitionListener(TitleTransitionListener(actionBarTitleBig, actionBarTitleSmall))
            }
        }
    }

    override fun onCheckedChanged(holder: FeedViewHolder, selected: Boolean) {
        val context = holder.itemView.context
        // The adapter reports clicks only while the holder has a position.
        val feedItem = feedListAdapter.itemAt(holder.adapterPosition)
        feedItem.isSubscribed = selected

        // Selected items are stored, deselected ones are reset and deleted; the database is
        // written off the main thread.
        if (feedItem.isSubscribed) {
            val feedItemStore = repository.feedDao()

            // insert returns the new row id, which is written back so a later delete can target
            // this row.
            TaskRunner.execute { feedItem.id = feedItemStore.insert(feedItem) }
        } else {
            // The uploads reference is cleared on the in-memory item before it is deleted.
            feedItem.youtube_channel_uploads = null

            TaskRunner.execute { repository.feedDao().delete(feedItem) }
        }

        // Only removals are announced to other feed lists; additions send no broadcast.
        if (!feedItem.isSubscribed) {
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("app.BroadcastEvent.TYPE_FEED_LIST_CHANGE_REMOVE"))
        }

        // Resets the checkbox from the model so the view always reflects what was applied.
        holder.checkBox.isChecked = feedItem.isSubscribed
    }

    /**
     * Each state update toggles the loading indicator. Any account info it carries is persisted
     * and shown, and a "LOGOUT" action flags the host activity.
     */
    override fun onChanged(state: YoutubeStates.YoutubeState) {
        setLoadingIndicatorVisible(state.isLoading())

        val accountInfo = state.accountInfo()
        if (accountInfo != null) {
            val context = requireContext()
            val appSettings = AppSettings.getInstance(context)
            appSettings.saveAccountInfo(accountInfo)
            showProfile(accountInfo)
        }

        if (state.action() != null) {
            if (state.action() == "LOGOUT") {
                val activity = activity as YoutubeSetupActivity?
                activity?.loggedOut = true
            }
        }
    }

    /**
     * Mutable holder for one row's title, subtitle, image URL and selection, all defaulting to
     * empty or unselected.
     */
    class ListItemState {
        var title: String = ""
        var subtitle: String = ""
        var imageUrl: String = ""
        var selected = false
    }

    /**
     * Late-initialized in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var repository: FeedRepository

}
