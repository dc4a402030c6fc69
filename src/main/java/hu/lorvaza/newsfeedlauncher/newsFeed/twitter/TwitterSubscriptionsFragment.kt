/*
 * Lists the signed-in Twitter account's subscriptions as feed rows with checkboxes that add them
 * to or remove them from the local feed database. When the view is created, it reads the account
 * from the host activity's live data, builds a TwitterClient and obtains an activity-scoped
 * SubscriptionsViewModel. It then observes two things: view states, which drive the loading
 * indicator and a retry snackbar, and feed items, which fill the adapter. The login button stops
 * any running sync by broadcast and starts a TwitterSyncTask. A subscriptions fetch is also
 * enqueued, and when it fails it may mark the activity as syncing.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.twitter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import androidx.lifecycle.MutableLiveData
import hu.lorvaza.newsfeedlauncher.utils.OnClickActionListener
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.AppFeatures
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.layouts.HeaderScrollListener
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.transitions.TitleTransitionListener
import hu.lorvaza.newsfeedlauncher.layouts.BugLessMotionLayout
import hu.lorvaza.newsfeedlauncher.layouts.CircleImageView
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedListAdapter
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedViewHolder
import hu.lorvaza.twitter.TwitterException
import hu.lorvaza.twitter.TwitterCallback
import hu.lorvaza.twitter.TwitterClient
import hu.lorvaza.twitter.TwitterManager
import hu.lorvaza.twitter.TwitterResult
import hu.lorvaza.twitter.models.SubscriptionsResponse
import java.lang.ref.WeakReference

class TwitterSubscriptionsFragment :
    Fragment(),
    View.OnClickListener,
    FeedListAdapter.Callback {
    /**
     * Created in onCreate rather than with the view, so the same adapter is reattached if the view
     * is recreated.
     */
    private lateinit var feedListAdapter: FeedListAdapter

    /**
     * Fades the indicator in or out over 300 ms and starts or stops an AnimatedVectorDrawable
     * along with the fade. Any other drawable type is only faded.
     */
    private fun updateLoadingIndicator(isLoading: Boolean) {
        requireView().findViewById<AppCompatImageView>(R.id.loadingIndicator)?.apply {
            if (isLoading) {
                val loadingIndicator = this
                val drawable = loadingIndicator.drawable

                loadingIndicator
                    .animate()
                    .alpha(1f)
                    .setDuration(300L)
                    .start()

                if (drawable is AnimatedVectorDrawable) {
                    drawable.start()
                }
            } else {
                val loadingIndicator = this
                val drawable = loadingIndicator.drawable

                loadingIndicator
                    .animate()
                    .alpha(0f)
                    .setDuration(300L)
                    .start()

                if (drawable is AnimatedVectorDrawable) {
                    drawable.stop()
                }
            }
        }
    }

    /**
     * The same profile image, addressed by username, is loaded into both the large header avatar
     * and the small collapsed one. A null username from the caller arrives here as an empty
     * string.
     */
    private fun bindUser(username: String) {
        val userImgPath = "https://twitter.com/$username/profile_image?size=original"

        Glide.with(requireView().findViewById<CircleImageView>(R.id.profilePic)!!)
            .load(userImgPath)
            .into(requireView().findViewById<CircleImageView>(R.id.profilePic)!!)

        Glide.with(requireView().findViewById<CircleImageView>(R.id.profilePicSmall)!!)
            .load(userImgPath)
            .into(requireView().findViewById<CircleImageView>(R.id.profilePicSmall)!!)

        requireView().findViewById<TextView>(R.id.name).text = username
        requireView().findViewById<TextView>(R.id.nameSmall).text = username
    }

    /**
     * The snackbar is indefinite and anchored to the loading indicator. It stays until dismissed,
     * and tapping retry calls retry on the given live data.
     */
    private fun showRetrySnackbar(liveData: SubscriptionsLiveData, errorMessage: String) {
        val loadingIndicator =
            requireView().findViewById<AppCompatImageView>(R.id.loadingIndicator)!!
        Snackbar.make(loadingIndicator, errorMessage, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.retry) {
                liveData.retry()
            }
            .setActionTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            .show()
    }

    /**
     * Runs for every emitted state. Each state with a non-null error message shows a snackbar, so
     * the same error emitted twice shows it twice.
     */
    private fun handleViewState(
        liveData: SubscriptionsLiveData,
        viewState: SubscriptionsLiveData.ViewState
    ) {
        updateLoadingIndicator(viewState.isLoading)
        val motionLayout =
            requireView().findViewById<BugLessMotionLayout>(R.id.actionbar_motion_layout)!!
        motionLayout.requestLayout()

        val errorMessage = viewState.errorMessage
        if (errorMessage != null) {
            showRetrySnackbar(liveData, errorMessage)
        }
    }

    /**
     * The item is found by the holder's adapter position, and its own subscribed flag is flipped;
     * the new state comes from that flag rather than from isChecked. For example, tapping an
     * unsubscribed row marks it subscribed, checks the box and queues an insert. Unsubscribing
     * queues a delete followed by a removal broadcast. The checkbox is set immediately, before the
     * background database work finishes.
     */
    override fun onCheckedChanged(holder: FeedViewHolder, isChecked: Boolean) {
        val ctx = requireContext()
        val application = ctx.applicationContext as NewsFeedApplication
        val item = this.feedListAdapter.itemAt(holder.adapterPosition)
        val feedRepository: FeedRepository = application.feedRepository

        item.setSubscribed(!item.isSubscribed())

        if (item.isSubscribed()) {
            TaskRunner.execute {
                // Stores the id returned by insert on the item; this assignment happens on the
                // TaskRunner thread.
                item.id = feedRepository.feedDao().insert(item)
            }
        } else {
            TaskRunner.execute {
                feedRepository.feedDao().delete(item)
                val bm = LocalBroadcastManager.getInstance(application)
                bm.sendBroadcast(Intent("app.BroadcastEvent.TYPE_FEED_LIST_CHANGE_REMOVE"))
            }
        }
        holder.checkBox.isChecked = item.isSubscribed()
    }

    /**
     * Only the login button is handled. The sync-stop broadcast is sent before onSyncStarted and
     * the new TwitterSyncTask, so any sync already running is told to stop first.
     */
    override fun onClick(v: View) {
        if (v == requireView().findViewById<AppCompatImageButton>(R.id.login_button)) {
            val activity = requireActivity() as TwitterSetupActivity
            val application = activity.applicationContext as NewsFeedApplication
            val bm = LocalBroadcastManager.getInstance(application)
            bm.sendBroadcast(Intent("app.BroadcastEvent.TYPE_FEED_SYNC_STOP"))

            activity.onSyncStarted()
            TwitterSyncTask(
                activity,
                application.feedRepository,
                TwitterManager.getInstance()
            ).execute()
        }
    }

    /**
     * Stable ids let RecyclerView match rows by item id across setItems calls rather than by
     * position.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val feedListAdapter = FeedListAdapter(this)
        feedListAdapter.setHasStableIds(true)
        this.feedListAdapter = feedListAdapter
    }

    override
    @SuppressLint("PrivateResource")
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.settings_news_feed_twitter_list, container, false) as ViewGroup

    override fun onDestroyView() {
        // The back button's listener is cleared while the view still exists, before super tears it
        // down.
        requireView().findViewById<View>(R.id.backButton)?.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewUtils.setupRootView(view)
        requireView().findViewById<ImageButton>(R.id.login_button).run {
            setOnClickListener(this@TwitterSubscriptionsFragment)
            ViewUtils.setupActionButton(this)
        }

        requireView().findViewById<View>(R.id.backButton).run {
            setOnClickListener(
                OnClickActionListener {
                    requireActivity().onBackPressed()
                }
            )
            ViewUtils.setupBackButton(this)
        }

        val activity = requireActivity() as TwitterSetupActivity

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list)!!
        recyclerView.setHasFixedSize(true)
        val context = recyclerView.context
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = this.feedListAdapter
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.clipToPadding = false
        ViewUtils.setupList(recyclerView, true, true, true)

        val accountLiveData =
            activity.accountLiveData()
        // The non-null assertion requires the activity's account live data to already hold an
        // account when this view is created; otherwise it throws.
        val account =
            accountLiveData.value!!

        bindUser(account.getUserName() ?: "")

        val client = TwitterClient(account)
        // The view model is scoped to the activity, so subscription state outlives this fragment's
        // view.
        val viewModel = ViewModelProvider(activity).get(SubscriptionsViewModel::class.java)

        val subscriptionLiveData = viewModel.observeSubscriptions(client)
        // Both observers are bound to viewLifecycleOwner, so they are removed with the view and
        // not duplicated when the view is recreated.
        subscriptionLiveData.observe(viewLifecycleOwner) {
            handleViewState(subscriptionLiveData, it)
        }
        viewModel.feedItems().observe(viewLifecycleOwner) {
            feedListAdapter.setItems(it)
        }

        val headerView = requireView().findViewById<ConstraintLayout>(R.id.headerLayout)!!
        val scrollListener = HeaderScrollListener(headerView)
        val listView = requireView().findViewById<RecyclerView>(R.id.list)!!
        listView.addOnScrollListener(scrollListener)

        val isCompactMode = NewsFeedApplication.isCompactMode()

        // With a collapsed action bar outside compact mode, a scene with collapsing disabled is
        // loaded and the big title is hidden. Otherwise TitleTransitionListener switches between
        // the big and small titles as the motion layout animates.
        if (AppFeatures.DisplayUtils.useCollapsedActionBar(resources) && !isCompactMode) {
            val motionLayout =
                requireView().findViewById<BugLessMotionLayout>(R.id.actionbar_motion_layout)!!
            motionLayout.loadLayoutDescription(R.xml.actionbar_scene_collapsed_disabled)
            val actionBarTitle = view.findViewById<ViewGroup>(R.id.actionBarTitle)
            actionBarTitle.alpha = 0f
        } else {
            val motionLayout =
                requireView().findViewById<BugLessMotionLayout>(R.id.actionbar_motion_layout)!!
            val actionBarTitleBig = headerView.findViewById<View>(R.id.actionBarTitle)
            val actionBarTitleSmall = headerView.findViewById<View>(R.id.actionBarTitleSmall)
            motionLayout.setTransitionListener(TitleTransitionListener(actionBarTitleBig, actionBarTitleSmall))
        }

        // Only failures of this fetch have an effect, since the callback's onSuccess does nothing.
        client
            .fetchSubscriptions()
            .withFlags(false, true, false)
            .enqueue(SubscriptionsCallback(this))
    }

    /**
     * Holds the fragment weakly so the pending request does not keep it alive after it is gone.
     */
    private class SubscriptionsCallback(fragment: TwitterSubscriptionsFragment) :
        TwitterCallback<SubscriptionsResponse>() {
        private val fragmentRef = WeakReference(fragment)

        /**
         * The failure is always logged. The activity is marked as syncing only when the fragment
         * is still attached to a TwitterSetupActivity and the stored update frequency is above 0;
         * with a frequency of 0, nothing but the log happens.
         */
        override fun onFailure(exception: TwitterException) {
            Log.e(LOG_TAG, exception.toString())
            val activity =
                (fragmentRef.get()?.activity as? TwitterSetupActivity)
            if (activity != null) {
                val app = activity.applicationContext as NewsFeedApplication
                val syncEnabled = MutableLiveData(AppSettings.getInstance(app).updateFrequency > 0)

                if (syncEnabled.value == true) {
                    activity.setSyncing(true)
                }
            }
        }

        override
        fun onSuccess(
            result: TwitterResult<SubscriptionsResponse>
        ) {
        }
    }

    companion object {
        val LOG_TAG: String = TwitterSubscriptionsFragment::class.java.simpleName
    }
}
