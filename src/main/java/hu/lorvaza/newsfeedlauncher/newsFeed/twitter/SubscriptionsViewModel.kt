/*
 * Builds the list of followed accounts, as feeds, for the subscription screen.
 * observeSubscriptions starts the load once and hands back its state object. The load posts the
 * merged list to feedItems and then reports loaded or failed; both use postValue, so the body may
 * run on any thread.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.twitter

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed
import hu.lorvaza.twitter.TwitterClient
import hu.lorvaza.twitter.TwitterException

/**
 * The accounts the signed-in Twitter user follows, each as a feed; those stored in the database
 * carry their id and show as subscribed.
 */
class SubscriptionsViewModel(application: Application) : AndroidViewModel(application) {
    private val feedItems = MutableLiveData<List<RSSFeed>>()
    private var subscriptions: SubscriptionsLiveData? = null

    fun feedItems(): LiveData<List<RSSFeed>> = feedItems

    /**
     * Later calls return the first state object and ignore the client passed in; retry reruns the
     * same closure with the first client.
     */
    fun observeSubscriptions(client: TwitterClient): SubscriptionsLiveData =
        subscriptions ?: SubscriptionsLiveData { liveData ->
            TaskRunner.execute {
                try {
                    // A null user list counts as empty.
                    val users = client.fetchSubscriptions().withFlags(false, true, false).execute().users.orEmpty()
                    val stored = getApplication<NewsFeedApplication>().feedRepository.feedDao()
                        .findByType(RSSFeed.TYPE_TWITTER_FEED).associateBy { it.url }
                    feedItems.postValue(users.map { user ->
                        RSSFeed(user).also { feed ->
                            stored[feed.url]?.let { feed.id = it.id; feed.isSubscribed = true }
                        }
                    })
                    liveData.loaded()
                } catch (e: TwitterException) {
                    // Only TwitterException is caught; after one, feedItems keeps its previous
                    // list.
                    liveData.failed(e.message ?: e.toString())
                }
            }
        }.also { subscriptions = it }
}
