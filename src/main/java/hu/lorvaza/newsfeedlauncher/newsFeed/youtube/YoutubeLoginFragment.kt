/*
 * Shows the sign-in screen for the YouTube feed setup and hands the actual login to the hosting
 * YoutubeSetupActivity when the sign-in button is pressed. After the layout is inflated, an
 * optional back button is wired up. A one-shot pre-draw callback then decides from the measured
 * height whether the decorative background image is loaded and animated in or hidden.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.youtube

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.utils.OnClickActionListener
import hu.lorvaza.newsfeedlauncher.utils.ViewUtils

class YoutubeLoginFragment : Fragment(), View.OnClickListener {

    /**
     * Requires the fragment to be hosted by YoutubeSetupActivity; any other host makes the cast
     * throw ClassCastException.
     */
    override fun onClick(v: View) {
        val activity = requireActivity() as YoutubeSetupActivity
        activity.login()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.settings_news_feed_youtube, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nullable because the layout may omit the back button, in which case no back handling is
        // set up.
        val backButton: AppCompatImageView? = view.findViewById(R.id.backButton)

        if (backButton != null) {
            // back button
            ViewUtils.setupBackButton(backButton)
            backButton.setOnClickListener(OnClickActionListener(true) {
                requireActivity().onBackPressed()
            })

            ViewUtils.setupTouch(backButton)
        }

        val signInButton: AppCompatButton = view.findViewById(R.id.make_auth)
        signInButton.setOnClickListener(this)

        val background: AppCompatImageView = view.findViewById(R.id.background)
        // Runs once just before the first draw, when the image view already has its laid-out
        // height.
        OneShotPreDrawListener.add(background, Runnable {
            try {
                // A view shorter than the minimum dimension is removed from layout entirely rather
                // than showing a cramped image.
                if (background.height < resources.getDimensionPixelSize(R.dimen.minimum_login_image_size)) {
                    background.visibility = View.GONE
                } else {
                    val builder = Glide.with(background)
                        .load(R.drawable.youtube_setup)
                        .fitCenter()
                    builder.into(background)
                    // Starts 50 px below its final place and slides up while fading to full
                    // opacity over 750 ms.
                    background.translationY = 50f
                    background.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(750)
                        .start()
                }
            } catch (ignored: IllegalStateException) {
                Log.e(TAG, "Detached view!")
            } catch (ignored: NullPointerException) {
                Log.e(TAG, "Detached view!")
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Simple class name, used both for logging and as the fragment tag through getTag().
         */
        private val TAG = YoutubeLoginFragment::class.java.simpleName
        fun getTag(): String {
            return TAG
        }
    }
}
