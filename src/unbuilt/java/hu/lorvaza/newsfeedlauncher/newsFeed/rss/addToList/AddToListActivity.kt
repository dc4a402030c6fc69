/*
 * Screen where the user supplies an RSS feed URL by typing it, by picking one from the
 * pre-installed list, or through an incoming intent, then asks the view model to check and add it.
 * Two view-model flows drive the UI. The check state switches the button between idle and busy,
 * shows mapped error messages, and finishes the screen with RESULT_OK once the feed is added. The
 * send state reports the result of forwarding the URL to the developer. A touch listener on the
 * content layout drops keyboard focus on outside taps, and the typed URL is kept across recreation
 * through the saved instance state.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss.addToList

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import common.BaseActivity
import common.ThemeHelper
import common.showSnackbar
import databinding.ActivityAddToListBinding
import entity.RSSFeed
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.newsFeed.rss.RSSHelpActivity
import hu.lorvaza.newsfeedlauncher.newsFeed.rss.preinstalledList.PreInstalledFeedListActivity
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import settings.AppSettings
import utils.OnViewClickListener
import utils.hideKeyboard
import utils.isInBounds
import utils.setInputText
import utils.useMonochromeBackground
import utils.useMonochromeButtonBackground
import viewmodel.AddToListViewModel

class AddToListActivity : BaseActivity() {

    /**
     * Scoped to this activity's ViewModelStore with the default factory, so check and send state
     * outlive configuration changes.
     */
    private val viewModel: AddToListViewModel by ViewModelLazy(AddToListViewModel::class,
            {
                viewModelStore
            },
            {
                defaultViewModelProviderFactory
            }
    )

    private lateinit var binding: ActivityAddToListBinding

    override fun createContentView(): View {
        binding = ActivityAddToListBinding.inflate(layoutInflater)
        return binding.root
    }

    companion object {
        private const val SAVE_STATE_URL = "SAVE_STATE_URL"
    }

    /**
     * Copied from the latest check state in applyState; while it is true, back presses are
     * swallowed.
     */
    private var loading: Boolean = false

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. A null result (no intent or no url extra) leaves the screen
     * unchanged. An NPE while applying the picked feed reveals the send-to-developer link and a
     * snackbar instead of crashing.
     */
    private val feedPickerLauncher = registerForActivityResult(PickFeedContract()) { feed: RSSFeed? ->
        if (feed !== null) {
            try {
                binding.rssUrlInput.setInputText(feed.getUrl())
                viewModel.checkFeed(feed)
            } catch (e: NullPointerException) {
                binding.linkSendToTheDevTitle.visibility = View.VISIBLE
                binding.linkSendToTheDev.visibility = View.VISIBLE
                binding.root.showSnackbar(R.string.cant_add_feed)
                e.printStackTrace()
            }
        }
    }!!

    override fun onBackPressed() {
        if (!loading) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme is set before super.onCreate so it is in place before the base class builds its
        // content.
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        val inputMethodService = ContextCompat.getSystemService(this, InputMethodManager::class.java)!!
        val mainScope = lifecycleScope
        val viewModel = viewModel

        // The listener reaches the activity only through this weak reference and does nothing once
        // the activity has been collected.
        val activityWeakRef = WeakReference(this)
        binding.contentLayout.onInterceptTouchListener = HideKeyboardOnTouchListener(activityWeakRef, inputMethodService)

        binding.preinstalledListButton.setOnClickListener(
                OnViewClickListener {
                    feedPickerLauncher.launch(null)
                }
        )
        binding.preinstalledListButton.useMonochromeBackground()

        binding.linkSendToTheDev.setOnClickListener(
                OnViewClickListener {
                    sendFeedback()
                }
        )

        binding.aboutRss.setOnClickListener(
                OnViewClickListener {
                    startActivity(Intent(it.context, RSSHelpActivity::class.java))
                }
        )

        binding.checkAndAddButton.setOnClickListener(
                OnViewClickListener {
                    submitUrl()
                }
        )

        // Runs before the saved URL is restored below, so on recreation the saved text replaces
        // the intent's URL.
        handleIntentUrl(intent)
        setActivityTitle(R.string.add_new_content_newsfeed)

        binding.aboutRss.useMonochromeButtonBackground()

        // Both collectors live in lifecycleScope and stop with the activity; collectLatest drops
        // handling of a stale state when a newer one arrives.
        mainScope.launch {
            viewModel.getCheckState().collectLatest(::applyState)
        }
        mainScope.launch {
            viewModel.getSendState().collectLatest(::showSendResult)
        }

        val rssUrlEditText = binding.rssUrlInput

        // Alpha is on a 0–255 scale, so 96 leaves the input background roughly 38% opaque.
        if (AppSettings.getInstance(this).useTranslucentInput()) rssUrlEditText.background.alpha = 96

        if (savedInstanceState != null) {
            rssUrlEditText.setInputText(savedInstanceState.getString(SAVE_STATE_URL))
        }
    }

    /**
     * Detaches every click listener set in onCreate so the views stop referencing the activity's
     * lambdas.
     */
    override fun onDestroy() {
        binding.preinstalledListButton.setOnClickListener(null)
        binding.linkSendToTheDev.setOnClickListener(null)
        binding.aboutRss.setOnClickListener(null)
        binding.checkAndAddButton.setOnClickListener(null)
        super.onDestroy()
    }

    /**
     * On ACTION_DOWN outside the focused URL input, clears focus and hides the soft keyboard. It
     * always returns false, so the touch still reaches the tapped view.
     */
    class HideKeyboardOnTouchListener(
            private val activityRef: WeakReference<AddToListActivity>,
            private val inputMethodManager: InputMethodManager
    ) : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            val activity = activityRef.get() ?: return false
            val inputMethodManager = inputMethodManager

            val edtSearch: EditText = activity.binding.rssUrlInput

            if (event.action == MotionEvent.ACTION_DOWN && edtSearch.hasFocus()) {
                if (!edtSearch.isInBounds(event)) {
                    if (inputMethodManager.isActive) {
                        edtSearch.clearFocus()
                        inputMethodManager.hideSoftInputFromWindow(edtSearch.windowToken, 0)
                    }
                }
            }
            return false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores an empty string when the input has no editable text, so restoring never sees null
        // from this key.
        outState.putString(SAVE_STATE_URL, binding.rssUrlInput.editableText?.toString() ?: "")
    }

    private fun handleIntentUrl(intent: Intent) {
        val uri = intent.data
        val uriString = uri?.toString()
        val action = intent.action
        // Only the custom action string together with non-empty intent data fills the input; any
        // other intent leaves it untouched.
        if ("ACTION_NEW_FEED_WITH_URL" == action && !(uriString.isNullOrEmpty())) {
            binding.rssUrlInput.setInputText(uriString)
        }
    }

    private fun submitUrl() {
        hideKeyboard()
        val rssUrlEditText: EditText = binding.rssUrlInput
        val rssUrl: String? = rssUrlEditText.editableText?.toString()

        if (!rssUrl.isNullOrEmpty()) {
            if (rssUrl.contains('.')) {
                val fixedRssUrl = if (Pattern.compile("^http(s)?").matcher(rssUrl).find()) {
                    rssUrl
                } else {
                    "http://".plus(rssUrl).also {
                        rssUrlEditText.setInputText(it)
                    }
                }

                viewModel.checkFeed(
                        RSSFeed().also {
                            it.setUrl(fixedRssUrl)
                        }
                )
            } else {
                binding.errorMessage.text = resources.getText(R.string.invalid_url)
            }
        }
    }

    /**
     * The button is disabled with progress text while a check runs, which also blocks
     * resubmission.
     */
    private fun applyState(state: AddToListViewModel.CheckState) {
        loading = state.isInProgress()

        if (loading) {
            setAddButtonState(R.string.check_in_progress, false)
        } else {
            setAddButtonState(R.string.button_check_and_add, true)
        }

        when {
            // Branches are tried in order, so a finished state carrying a result always shows its
            // code, and the added branch runs only when that one does not match.
            !state.isInProgress() && state.hasResult() -> {
                showCheckError(state.getResultCode())
            }

            state.isAdded() -> {
                binding.checkAndAddButton.also {
                    it.visibility = View.INVISIBLE
                    it.isEnabled = false
                }
                // RESULT_OK tells the caller a feed was added before the screen closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }


    /**
     * Only true counts as success. Success leaves the link disabled with confirmation text, while
     * false or null shows a snackbar and re-enables the link for a retry.
     */
    private fun showSendResult(sent: Boolean?) {
        if (sent == true) {
            binding.linkSendToTheDev.also {
                it.setText(R.string.successfully_sent_to_the_developer)
                it.isEnabled = false
            }
        } else {
            binding.root.showSnackbar(R.string.there_was_an_error_while_sending)
            binding.linkSendToTheDev.isEnabled = true
        }
    }

    private fun sendFeedback() {
        val editable = binding.rssUrlInput.editableText

        // The link is disabled until showSendResult runs, so repeated taps don't send the same URL
        // twice.
        if (!editable.isNullOrEmpty()) {
            binding.linkSendToTheDev.isEnabled = false
            viewModel.sendToDeveloper(editable.toString())
        }
    }

    private fun showCheckError(errorCode: Int) {
        // A result code of 0 means the check found no error
        val shouldHideError = errorCode == 0

        binding.linkSendToTheDevTitle.visibility = if (shouldHideError) View.GONE else View.VISIBLE
        binding.linkSendToTheDev.visibility = if (shouldHideError) View.GONE else View.VISIBLE

        // Codes -1, -2 and -4 share the network message. An unlisted code such as -5 falls to
        // unknown_error.
        val errorTextId = when (errorCode) {
            0 -> null
            -1, -2, -4 -> R.string.network_error
            -3 -> R.string.not_valid_rss_feed_format_error
            -6 -> R.string.forbidden_redirect_to_http
            -7 -> R.string.forbidden_redirect
            -8 -> {
                val app = applicationContext as NewsFeedApplication

                // For -8, the connectivity monitor's current value decides the message. Offline
                // gives no_internet_connection, and online gives unknown_host.
                if (!app.getConnectivityMonitor().getConnectedState().value) {
                    R.string.no_internet_connection
                } else {
                    R.string.unknown_host
                }
            }
            else -> R.string.unknown_error
        }

        // A null id (code 0) clears any earlier error text.
        binding.errorMessage.text = errorTextId?.let(resources::getText)
    }

    private fun setAddButtonState(@StringRes textRes: Int, activated: Boolean) {
        binding.checkAndAddButton.also {
            it.setText(textRes)
            it.isEnabled = activated
        }
    }

    /**
     * Launches the pre-installed list and builds a feed from its url and favicon_url extras. The
     * result code isn't consulted, so a feed is built whenever the returned intent carries a url
     * extra.
     */
    private class PickFeedContract : ActivityResultContract<Unit, RSSFeed?>() {
        override fun createIntent(context: Context, input: Unit?): Intent {
            return Intent(context, PreInstalledFeedListActivity::class.java)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): RSSFeed? {
            if (intent == null) {
                return null
            }

            val url = intent.getStringExtra("url") ?: return null
            val faviconUrl = intent.getStringExtra("favicon_url")

            return RSSFeed().also {
                it.setUrl(url)
                it.setFaviconUrl(faviconUrl)
            }
        }
    }
}
