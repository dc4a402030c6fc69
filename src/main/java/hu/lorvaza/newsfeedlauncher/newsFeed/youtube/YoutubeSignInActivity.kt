/*
 * Confirms a sign-in in a dialog and returns the account name under
 * AccountManager.KEY_ACCOUNT_NAME, the extra that YoutubeSetupActivity reads.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import hu.lorvaza.newsfeedlauncher.R

/**
 * Stand-in for the Google account picker and consent screen: it asks the user to confirm and
 * returns a fixed test account (AccountManager.KEY_ACCOUNT_NAME) as RESULT_OK; "Cancel" or back
 * returns RESULT_CANCELED.
 */
class YoutubeSignInActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that leaving by any path other than the sign-in button, including the
        // dialog's cancel or back, reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED)
        AlertDialog.Builder(this)
            .setTitle(R.string.title_youtube_setup)
            .setMessage(getString(R.string.youtube_sign_in_as, TEST_ACCOUNT))
            .setPositiveButton(R.string.sign_in) { _, _ ->
                setResult(Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, TEST_ACCOUNT))
                // finish comes after setResult, so the caller receives RESULT_OK together with the
                // account name.
                finish()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    companion object {
        /**
         * Key under which AccountCredential puts the requested scopes as a string array.
         */
        const val EXTRA_SCOPES = "scopes"

        /** The account the stand-in signs in; the YouTube Data API stand-in (stubs/) knows it. */
        const val TEST_ACCOUNT = "newsfeedtester@gmail.com"
    }
}
