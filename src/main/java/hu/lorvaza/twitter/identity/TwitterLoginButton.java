package hu.lorvaza.twitter.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.twitter.AuthCancelledException;
import hu.lorvaza.twitter.InvalidActivityResultException;
import hu.lorvaza.twitter.TwitterAccount;
import hu.lorvaza.twitter.TwitterCallback;
import hu.lorvaza.twitter.TwitterManager;
import hu.lorvaza.twitter.TwitterResult;

/**
 * The "Log in with Twitter" button: a click starts the sign-in (TwitterSignInActivity) from the
 * fragment that holds the button, and that fragment hands its onActivityResult back here, which
 * makes the signed-in account active and reports to the callback.
 */
public final class TwitterLoginButton extends AppCompatButton implements View.OnClickListener {

    /** The request code of the sign-in activity. */
    public static final int REQUEST_CODE = 140;

    @Nullable
    private TwitterCallback<TwitterAccount> callback;

    public TwitterLoginButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.twitterLoginButtonStyle);
    }

    public final void initTwitterSdk() {
        // The result of isInEditMode is not used.
        try {
            // init throws IllegalStateException when the app is not set up. In that case the
            // button is logged and disabled instead of crashing.
            TwitterManager.getInstance().init(getContext());
        } catch (IllegalStateException e) {
            // Null exception messages are replaced with an empty string before logging.
            Log.e("Twitter", e.getMessage() == null ? "" : e.getMessage());
            setEnabled(false);
        }
    }

    public final void applyStyle() {
        Context context = getContext();
        Resources resources = getResources();

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.tw__ic_logo_default);

        if (drawable != null) {
            final int size =
                    getResources()
                            .getDimensionPixelSize(R.dimen.tw__login_btn_drawable_size);
            // The drawable needs explicit bounds because setCompoundDrawablesRelative uses the
            // bounds it already has.
            drawable.setBounds(0, 0, size, size);
        }

        super.setCompoundDrawablesRelative(drawable, null, null, null);
        super.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.tw__login_btn_drawable_padding));
        super.setText(R.string.tw__login_btn_txt);
        super.setTextColor(ContextCompat.getColor(context, R.color.tw__solid_white));
        super.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.tw__login_btn_text_size)
        );
        super.setTypeface(Typeface.DEFAULT_BOLD);
        // Only horizontal padding is set; the vertical padding is forced to zero.
        super.setPadding(
                resources.getDimensionPixelSize(R.dimen.tw__login_btn_left_padding),
                0,
                resources.getDimensionPixelSize(R.dimen.tw__login_btn_right_padding),
                0
        );
        super.setBackgroundResource(R.drawable.tw__login_btn);
        super.setAllCaps(false);
    }

    public TwitterLoginButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The style is applied after the superclass constructor, so it overrides any values from
        // XML attributes.
        applyStyle();
        initTwitterSdk();
        setOnClickListener(this);
    }

    @Nullable
    public TwitterCallback<TwitterAccount> getCallback() {
        return callback;
    }

    public void setCallback(@Nullable TwitterCallback<TwitterAccount> callback) {
        this.callback = callback;
    }

    /** Starts the sign-in from the fragment holding this button, so the result comes back to it. */
    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(getContext(), TwitterSignInActivity.class);
        FragmentManager.findFragment(this).startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Finishes the sign-in: RESULT_OK with a screen name makes that account active and reports
     * success; a cancelled sign-in reports AuthCancelledException, anything else
     * InvalidActivityResultException. Other request codes are not this button's.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        final String screenName = data == null ? null : data.getStringExtra(TwitterSignInActivity.EXTRA_SCREEN_NAME);
        if (resultCode == Activity.RESULT_OK && screenName != null) {
            final TwitterAccount account = new TwitterAccount(screenName);
            TwitterManager.getInstance().getAccountManager().setActiveAccount(account);
            callback.onSuccess(new TwitterResult<>(account));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onFailure(new AuthCancelledException("Authorization cancelled"));
        } else {
            callback.onFailure(new InvalidActivityResultException("Invalid activity result"));
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }

    public static final Companion Companion = new Companion();
}
