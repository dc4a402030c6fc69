/*
 * Shows the Twitter sign-in screen and relays the login outcome to the hosting
 * TwitterSetupActivity. Activity results reach this fragment and are handed to the login button so
 * it can finish the sign-in, and the button's callback then reports success or failure back to the
 * activity. After the first layout pass, the decorative background image is either hidden or
 * loaded and animated, depending on how tall it was measured.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.twitter

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.utils.OnClickActionListener
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils
import hu.lorvaza.twitter.TwitterAccount
import hu.lorvaza.twitter.TwitterException
import hu.lorvaza.twitter.TwitterCallback
import hu.lorvaza.twitter.TwitterResult
import hu.lorvaza.twitter.identity.TwitterLoginButton
import java.lang.ref.WeakReference

class TwitterLoginFragment : Fragment() {
    companion object {
        val LOG_TAG: String = TwitterLoginFragment::class.java.simpleName
    }

    /**
     * The result goes to the button found in the current view; if the view is already gone, the
     * safe call skips forwarding and the login flow does not complete here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        view?.findViewById<TwitterLoginButton>(R.id.login_button)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    override
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.settings_news_feed_twitter, container, false) as ViewGroup

    /**
     * The back button's listener is removed while the view still exists, before super tears the
     * view down.
     */
    override fun onDestroyView() {
        requireView().findViewById<View>(R.id.backButton)?.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<View>(R.id.backButton)?.run {
            ViewUtils.setupTouch(this)
            setOnClickListener(OnClickActionListener(true) {
                requireActivity().onBackPressed()
            })

            ViewUtils.setupBackButton(this)
        }

        // The cast requires the host to be a TwitterSetupActivity; any other host throws
        // ClassCastException here.
        val activity = this.activity as TwitterSetupActivity
        requireView().findViewById<TwitterLoginButton>(R.id.login_button)!!.callback =
            LoginCallback(activity)
        val background = requireView().findViewById<AppCompatImageView>(R.id.background)!!

        // The block runs once, just before the first draw, so the image's measured height is
        // known. If that height is below the minimum_login_image_size dimension, the image is
        // hidden instead of loaded.
        OneShotPreDrawListener.add(background) {
            try {
                if (background.height < resources.getDimensionPixelSize(R.dimen.minimum_login_image_size)) {
                    background.visibility = View.GONE
                    return@add
                }

                Glide.with(background)
                    .load(R.drawable.twitter_background)
                    .fitCenter()
                    .into(background)

                // The image starts 50 px below its resting place and slides up to 0 over 750 ms
                // while its alpha animates to 1.
                background.translationY = 50f
                background.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(750)
                    .start()
            } catch (e: IllegalStateException) {
                // Reached when the fragment is detached by the time the pre-draw callback fires,
                // for example when resources throws IllegalStateException; the error is only
                // logged.
                Log.e(LOG_TAG, "Detached view!")
            } catch (e: NullPointerException) {
                Log.e(LOG_TAG, "Detached view!")
            }
        }
    }

    /**
     * The activity is held weakly so a pending login callback does not keep it alive; if it has
     * been collected, the outcome is dropped.
     */
    class LoginCallback(activity: TwitterSetupActivity) :
        TwitterCallback<TwitterAccount>() {

        private val activityRef = WeakReference(activity)

        override fun onFailure(exception: TwitterException) {
            activityRef.get()?.onLoginFailed()
        }

        override fun onSuccess(result: TwitterResult<TwitterAccount>) {
            activityRef.get()?.onLoginSucceeded()
        }
    }
}
