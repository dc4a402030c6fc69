/*
 * Supplies the account and the retry policy for YouTube API requests. Callers build it with
 * usingOAuth2, chain setBackOff and setSelectedAccountName, and hand it to YouTube.Builder as the
 * request initializer. initialize then runs for each request and reads the selected account at
 * that moment, so the account must be set before any request runs.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube

import android.content.Context
import android.content.Intent
import com.google.api.client.http.HttpBackOffUnsuccessfulResponseHandler
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.util.BackOff

/**
 * Stand-in for Google account sign-in (GoogleAccountCredential of google-api-client-android, which
 * needs Google Play services on the device): the account picker is [YoutubeSignInActivity], and
 * requests carry the chosen account as their bearer token, which the YouTube Data API stand-in
 * (stubs/) accepts for the accounts it knows. Call shapes follow GoogleAccountCredential.
 */
class AccountCredential private constructor(
    private val context: Context,
    private val scopes: Collection<String>
) : HttpRequestInitializer {
    private var backOff: BackOff? = null
    private var selectedAccountName: String? = null

    /**
     * Returns this so the setters can be chained, as YoutubeSyncTask does.
     */
    fun setBackOff(backOff: BackOff?): AccountCredential {
        this.backOff = backOff
        return this
    }

    fun setSelectedAccountName(accountName: String?): AccountCredential {
        selectedAccountName = accountName
        return this
    }

    fun getSelectedAccountName(): String? = selectedAccountName

    /** The account picker; its result carries AccountManager.KEY_ACCOUNT_NAME. */
    fun newChooseAccountIntent(): Intent =
        Intent(context, YoutubeSignInActivity::class.java)
            .putExtra(YoutubeSignInActivity.EXTRA_SCOPES, scopes.toTypedArray())

    override fun initialize(request: HttpRequest) {
        request.headers.authorization = "Bearer $selectedAccountName"
        // With no back-off set, no retry handler is installed. With one set, the HTTP client waits
        // according to it between retries of failed responses.
        backOff?.let { request.unsuccessfulResponseHandler = HttpBackOffUnsuccessfulResponseHandler(it) }
    }

    companion object {
        @JvmStatic
        fun usingOAuth2(context: Context, scopes: Collection<String>): AccountCredential =
            AccountCredential(context.applicationContext, scopes)
    }
}
