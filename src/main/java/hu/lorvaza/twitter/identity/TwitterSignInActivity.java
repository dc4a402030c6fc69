/*
 * Answers a request for a result with a confirmation dialog. The result is set to RESULT_CANCELED
 * before the dialog shows, so every way of leaving except the positive button returns a cancel,
 * including the activity finishing on its own. Only the positive button replaces it, with
 * RESULT_OK and an Intent carrying EXTRA_SCREEN_NAME.
 */
package hu.lorvaza.twitter.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import hu.lorvaza.newsfeedlauncher.R;

/**
 * Stand-in for Twitter's OAuth sign-in (the web page where the user authorises the app). It asks
 * the user to confirm and returns a fixed test account's screen name as RESULT_OK; "Cancel" or
 * back returns RESULT_CANCELED. The real flow cannot be reached from here.
 */
public final class TwitterSignInActivity extends AppCompatActivity {

    /**
     * Key of the result Intent's extra from which the caller reads the screen name.
     */
    public static final String EXTRA_SCREEN_NAME = "screen_name";

    /** The account the stand-in signs in; the Twitter API stand-in (stubs/) knows it. */
    public static final String TEST_SCREEN_NAME = "newsfeedtester";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        new AlertDialog.Builder(this)
                .setTitle(R.string.tw__login_btn_txt)
                .setMessage(getString(R.string.twitter_sign_in_as, TEST_SCREEN_NAME))
                .setPositiveButton(R.string.sign_in, (dialog, which) -> {
                    // The result is set before finish, since finish delivers whatever result is
                    // set at that moment.
                    setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_SCREEN_NAME, TEST_SCREEN_NAME));
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
