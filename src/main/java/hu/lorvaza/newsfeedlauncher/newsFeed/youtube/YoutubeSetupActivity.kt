/*
 * Drives YouTube sign-in for the setup screen. login opens the account picker through
 * AccountCredential's intent under REQUEST_ACCOUNT_PICKER. onActivityResult saves the returned
 * name in the "youtube" preferences, which isConfigured and YoutubeSyncTask read, and reports
 * success or failure to the base activity. Setting loggedOut to true brings back the login
 * fragment.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.youtube.YouTubeScopes
import hu.lorvaza.newsfeedlauncher.newsFeed.BaseSetupActivity

/**
 * YouTube setup: the sign-in page until an account is chosen (its name is kept in the "youtube"
 * preferences as "youtubeAccountName"), then the account's subscriptions.
 */
class YoutubeSetupActivity : BaseSetupActivity() {

    /** Set once the account is logged out: the sign-in page comes back. */
    var loggedOut: Boolean = false
        set(value) {
            field = value
            // Only true shows the login page; false, which is set after a new sign-in, changes no
            // fragment.
            if (value) showFragment(getSetupFragmentClass())
        }

    override fun getSetupFragmentClass(): Class<*> = YoutubeLoginFragment::class.java

    override fun getSettingsFragmentClass(): Class<*> = YoutubeSubscriptionsFragment::class.java

    override fun isConfigured(): Boolean =
        getSharedPreferences("youtube", Context.MODE_PRIVATE).getString("youtubeAccountName", null) != null

    /** Opens the account picker; the chosen account is taken in onActivityResult. */
    fun login() {
        // Only the scopes reach the picker intent; the credential itself is not kept.
        val credential = AccountCredential.usingOAuth2(applicationContext, setOf(scope()))
            .setBackOff(ExponentialBackOff())
        @Suppress("DEPRECATION")
        startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left to the base class, which has already received
        // them above.
        if (requestCode != REQUEST_ACCOUNT_PICKER) return
        val accountName = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        // Both checks are needed: a cancelled picker, or a result without an account name, counts
        // as a failed login.
        if (resultCode == Activity.RESULT_OK && accountName != null) {
            getSharedPreferences("youtube", Context.MODE_PRIVATE).edit {
                putString("youtubeAccountName", accountName)
            }
            loggedOut = false
            onLoginSucceeded()
        } else {
            onLoginFailed()
        }
    }

    companion object {
        private const val REQUEST_ACCOUNT_PICKER = 1000

        /** Read-only access to the account's YouTube data. */
        @JvmStatic
        fun scope(): String = YouTubeScopes.YOUTUBE_READONLY
    }
}
