/*
 * Keeps one eagerly created instance whose context, set by init, decides the API base address and
 * the HTTP client. Before init, both fall back to defaults. A TwitterClient built at that time
 * keeps those defaults, because its default arguments are read only once, at construction.
 */
package hu.lorvaza.twitter

import android.content.Context
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import okhttp3.OkHttpClient

/**
 * The app's Twitter entry point; its account manager holds the account signed in during this run,
 * none until a sign-in sets it. [init] gives it the app, whose settings name the API's base address.
 */
class TwitterManager private constructor() {
    private val accountManager = AccountManager()

    fun getAccountManager(): AccountManager = accountManager

    @Volatile
    private var context: Context? = null

    fun init(context: Context): TwitterManager {
        // Only the application context is stored, so an Activity passed in is not held by this
        // field.
        this.context = context.applicationContext
        return this
    }

    /** The REST API's base address: the "twitter_api_url" setting, by default Twitter's own. */
    fun getApiUrl(): String = context?.let { AppSettings.getInstance(it).twitterApiUrl } ?: AppSettings.TWITTER_API_URL

    /**
     * Outside a NewsFeedApplication, each call makes a new OkHttpClient.
     */
    fun getHttpClient(): OkHttpClient = (context as? NewsFeedApplication)?.httpClient ?: OkHttpClient()

    class AccountManager {
        @Volatile
        private var activeAccount: TwitterAccount? = null

        fun getActiveAccount(): TwitterAccount? = activeAccount

        fun setActiveAccount(account: TwitterAccount?) {
            activeAccount = account
        }
    }

    companion object {
        private val instance = TwitterManager()

        @JvmStatic
        fun getInstance(): TwitterManager = instance
    }
}
