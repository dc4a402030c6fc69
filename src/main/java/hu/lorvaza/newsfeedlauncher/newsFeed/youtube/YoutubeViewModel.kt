/*
 * Loads the signed-in account's profile and subscriptions for the YouTube page and publishes them
 * as LiveData. loadState starts a background load only when the account differs from
 * loadedAccount. load posts the loading state, fetches the channel and then the subscriptions, and
 * posts the feed list and the loaded state. onLoggedOut resets loadedAccount, so the same account
 * loads again after a new sign-in. The companion's youtube builder is also used by
 * YoutubeSyncTask.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.youtube.YouTube
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.newsfeedlauncher.database.repositories.FeedRepository
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import java.io.IOException

/**
 * The signed-in YouTube account's page: its profile (channels.list mine) and its subscriptions
 * (subscriptions.list mine), each as a feed; those stored in the database carry their id and show
 * as subscribed. Loaded once per account.
 */
class YoutubeViewModel(application: Application) : AndroidViewModel(application) {
    private val state = MutableLiveData<YoutubeStates.YoutubeState>()
    private val feedItems = MutableLiveData<List<RSSFeed>>()
    private var loadedAccount: String? = null

    /**
     * Repeated calls for the same account, such as after a rotation, return the existing LiveData
     * without loading again.
     */
    fun loadState(credential: AccountCredential, accountName: String): LiveData<YoutubeStates.YoutubeState> {
        if (loadedAccount != accountName) {
            loadedAccount = accountName
            // The credential is changed to carry the account, and load reads it back through
            // getSelectedAccountName.
            load(credential.setSelectedAccountName(accountName))
        }
        return state
    }

    fun feedItems(): LiveData<List<RSSFeed>> = feedItems

    /** The logout task has removed the account's feeds. */
    fun onLoggedOut() {
        loadedAccount = null
        state.postValue(YoutubeStates.loggedOut())
    }

    private fun load(credential: AccountCredential) {
        // postValue works from any thread; the later posts run on the worker.
        state.postValue(YoutubeStates.loading())
        val application = getApplication<NewsFeedApplication>()
        TaskRunner.execute {
            try {
                val youtube = youtube(application, credential)
                val channel = youtube.channels().list(listOf("snippet")).setMine(true).execute().items?.firstOrNull()
                // A missing channel gives a null profile. The name is not null here because
                // loadState has just set it.
                val profile = channel?.let { YoutubeProfileData(credential.getSelectedAccountName()!!, it.snippet) }
                feedItems.postValue(fetchSubscriptions(youtube, application.feedRepository))
                state.postValue(YoutubeStates.loaded(profile))
            } catch (e: IOException) {
                // On failure the state becomes loaded with no profile, and feedItems keeps its
                // previous value.
                Log.e(TAG, "Loading the YouTube account failed", e)
                state.postValue(YoutubeStates.loaded(null))
            }
        }
    }

    companion object {
        private const val TAG = "YoutubeViewModel"
        private const val MAX_RESULTS = 50L

        /** The YouTube Data API client of [credential], at the "youtube_api_url" setting's root. */
        @JvmStatic
        fun youtube(context: Context, credential: AccountCredential): YouTube =
            YouTube.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(AppSettings.getInstance(context).youtubeApiUrl)
                .setApplicationName(context.packageName)
                .build()

        /** The account's subscribed channels as feeds, marked by what the database holds. */
        @JvmStatic
        @Throws(IOException::class)
        fun fetchSubscriptions(youtube: YouTube, repository: FeedRepository): List<RSSFeed> {
            // Keyed by url, which is the channel id; a subscription whose channel is already
            // stored gets that row's id and the subscribed mark.
            val stored = repository.feedDao().findByType(RSSFeed.TYPE_YOUTUBE_FEED).associateBy { it.url }
            val feeds = ArrayList<RSSFeed>()
            var pageToken: String? = null
            // Keeps requesting pages until nextPageToken is null. For example, 120 subscriptions
            // at 50 per page take three requests, returning 50, 50 and 20.
            do {
                val response = youtube.subscriptions().list(listOf("snippet")).setMine(true)
                    .setMaxResults(MAX_RESULTS).setPageToken(pageToken).execute()
                response.items.orEmpty().mapTo(feeds) { subscription ->
                    RSSFeed(subscription.snippet).also { feed ->
                        stored[feed.url]?.let { feed.id = it.id; feed.isSubscribed = true }
                    }
                }
                pageToken = response.nextPageToken
            } while (pageToken != null)
            return feeds
        }
    }
}
