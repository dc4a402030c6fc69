/*
 * Screen where the user enters or picks an RSS address, has it checked in the background, and on
 * success stores it as a feed and closes with RESULT_OK. A typed address is checked when the check
 * button is pressed, and an address picked from the preinstalled list is checked right away. An
 * address from an ACTION_NEW_FEED_WITH_URL intent only fills the field. checkUrl starts a
 * FeedCheckTask whose result comes back through onFeedCheckResult, which then either calls addFeed
 * or shows an error. The checking flag is set when a check starts and cleared when its result is
 * handled, and it blocks the back button meanwhile. A separate path posts the address to a
 * developer endpoint and reports the outcome through onSendResult.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.rss

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.StrictMode
import android.util.ArrayMap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import hu.lorvaza.newsfeedlauncher.AppUtils
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.database.models.RSSFeed as FeedItem
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.showSnackbar
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.utils.setupButton
import hu.lorvaza.newsfeedlauncher.layouts.BugLessMotionLayout
import hu.lorvaza.newsfeedlauncher.layouts.ClickListener
import hu.lorvaza.newsfeedlauncher.newsFeed.FeedCheckCallback
import hu.lorvaza.newsfeedlauncher.newsFeed.ScheduledSync
import hu.lorvaza.newsfeedlauncher.newsFeed.rss.preinstalledList.PreInstalledFeedListActivity
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.util.regex.Pattern
import org.json.JSONObject
import org.jsoup.Connection
import org.jsoup.helper.HttpConnection

class FeedListAddToListActivity : BaseActivity(), FeedCheckCallback,
    View.OnTouchListener {

    /**
     * Favicon address handed back by the preinstalled list. When it is null or empty, addFeed
     * derives one from the feed URL instead.
     */
    private var faviconUrl: String? = null

    /**
     * The most recently started check. addFeed reads the title from it, and onFeedCheckResult does
     * nothing once it has been set to null in onDestroy.
     */
    private var feedCheckTask: FeedCheckTask? = null
    private var rootLayout: ViewGroup? = null

    /**
     * True from a started check in checkUrl until onFeedCheckResult handles its result; while it
     * is set, back presses are ignored.
     */
    private var checking = false

    private lateinit var inputMethodManager: InputMethodManager

    /**
     * Called by SendToDeveloperTask from onPostExecute; a null result (exception or non-200
     * status) is handled the same as false. Returns early once onDestroy has cleared the root
     * layout.
     */
    fun onSendResult(success: Boolean?) {
        val contextView = rootLayout ?: return

        when (success) {
            // On success the button keeps its disabled state, so no repeat send can be made from
            // this screen; on failure it is re-enabled for another try.
            true -> {
                showSnackbar(contextView, R.string.successfully_sent_to_the_developer)
                findViewById<AppCompatButton>(R.id.linkSendToTheDev).apply {
                    setText(R.string.successfully_sent_to_the_developer)
                    isEnabled = false
                }
            }
            else -> {
                showSnackbar(contextView, R.string.there_was_an_error_while_sending)
                findViewById<AppCompatButton>(R.id.linkSendToTheDev).isEnabled = true
            }
        }

    }

    private class SendToDeveloperTask(
        activity: FeedListAddToListActivity,
        private val apiUrl: String,
        private val params: Map<String, String>
    ) : AsyncTask<Void, Void, Boolean?>() {

        /**
         * Weak reference, so the request does not keep the activity alive; if the activity is
         * gone, the result is dropped.
         */
        private val activityRef: WeakReference<FeedListAddToListActivity> = WeakReference(activity)

        /**
         * Posts the parameters as form data and parses the body as JSON. For HTTP 200 it returns
         * the success field (false if absent); any other status or any exception gives null.
         */
        override fun doInBackground(vararg voids: Void?): Boolean? {
            try {
                val connection = HttpConnection.connect(apiUrl)
                connection.ignoreContentType(true)
                connection.data(params)
                connection.method(Connection.Method.POST)
                connection.execute()
                val response = connection.response()
                if (response.statusCode() == 200) {
                    val jsonResponse = JSONObject(response.body())
                    return jsonResponse.optBoolean("success", false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: Boolean?) {
            activityRef.get()?.onSendResult(result)
        }
    }

    private fun showErrorMessage(errorCode: Int) {
        // The send-to-developer option is revealed on every failed check, even for code 0, which
        // returns before any snackbar. Code -3 gets the invalid-format message, and every other
        // code gets the network error.
        findViewById<AppCompatTextView>(R.id.linkSendToTheDevTitle).visibility = View.VISIBLE
        findViewById<AppCompatButton>(R.id.linkSendToTheDev).visibility = View.VISIBLE

        when (errorCode) {
            0 -> return
            -3 -> showSnackbar(
                rootLayout!!,
                R.string.not_valid_rss_feed_format_error
            )
            -1, -2, -4 -> showSnackbar(
                rootLayout!!,
                R.string.network_error
            )
            else -> showSnackbar(
                rootLayout!!,
                R.string.network_error
            )
        }
    }

    private fun checkUrl() {
        AppUtils.hideKeyboard(this)

        val urlLayout = findViewById<TextInputLayout>(R.id.rss_url)
        val rssUrlEditText = urlLayout.editText!!
        val charSequence = rssUrlEditText.text
        // Empty input does nothing, so checking stays false and the button stays enabled.
        if (charSequence != null && charSequence.isNotEmpty()) {
            checking = true
            val feedItem = FeedItem()
            feedItem.setUrl(charSequence.toString())

            // Prefix the address with http:// when it has no protocol
            val protocolPattern = Pattern.compile("^http(s)?")
            if (!protocolPattern.matcher(feedItem.getUrl()!!).find()) {
                feedItem.setUrl("http://${feedItem.getUrl()}")

                // The prefixed address is written back to the field because addFeed takes the URL
                // from the field, not from this FeedItem.
                findViewById<TextInputLayout>(R.id.rss_url).apply {
                    editText!!.text.apply {
                        clear()
                        append(feedItem.getUrl())
                    }
                }
            }

            // The task receives this activity as its callback, and its result arrives in
            // onFeedCheckResult. The check button stays disabled until then.
            feedCheckTask = FeedCheckTask(
                applicationContext,
                (application as NewsFeedApplication).feedRepository,
                feedItem,
                this
            ).also { TaskRunner.execute(it) }
            setCheckButton(R.string.check_in_progress, false)
        }
    }

    private fun sendToDeveloper() {
        val urlLayout = findViewById<TextInputLayout>(R.id.rss_url)
        val rssUrlEditText = urlLayout.editText!!
        val charSequence = rssUrlEditText.text
        if (charSequence != null && charSequence.isNotEmpty()) {
            // The button is disabled before the request starts; only a failed onSendResult
            // re-enables it.
            findViewById<AppCompatButton>(R.id.linkSendToTheDev).isEnabled = false

            val res = resources
            val apiToken = res.getString(R.string.lorvaza_api_secret)
            val url = AppSettings.getInstance(this).developerApiUrl
            val params: MutableMap<String, String> = ArrayMap(2)
            params["token"] = apiToken
            params["link"] = charSequence.toString()
            SendToDeveloperTask(
                activity = this@FeedListAddToListActivity,
                apiUrl = url,
                params = params
            ).execute()
        }
    }

    private fun addFeed() {
        try {
            // The check button is hidden and disabled before the insert, so the same result cannot
            // trigger a second add from it.
            findViewById<MaterialButton>(R.id.check_and_add)?.apply {
                visibility = View.INVISIBLE
                isEnabled = false
            }

            val feedItem = FeedItem().apply {
                // addFeed is only called from onFeedCheckResult inside feedCheckTask?.let, so the
                // task is set here.
                setTitle(feedCheckTask!!.getFeedTitle())

                val editText = findViewById<TextInputLayout>(R.id.rss_url)
                    .editText!!

                setUrl(editText.text.toString())

                setType(FeedItem.TYPE_RSS_FEED)

                val faviconUrl = this@FeedListAddToListActivity.faviconUrl
                // A missing or empty favicon from the list falls back to one derived from the feed
                // URL; a malformed URL leaves the favicon unset.
                if (faviconUrl?.isNotEmpty() == true) {
                    setFaviconUrl(faviconUrl)
                } else {

                    try {
                        setFaviconUrl(AppUtils.faviconUrlFor(getUrl()!!))
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    }
                }
            }

            // The insert runs through TaskRunner, and the id it returns is stored on the item
            // before the feed is synced. The result and finish go through the weak reference and
            // runOnUiThread, so they happen on the main thread and only if the activity is still
            // reachable.
            val weakActivity = WeakReference(this)
            val feedDao = (application as NewsFeedApplication).feedRepository.feedDao()
            TaskRunner.execute {
                feedItem.setId(feedDao.insert(feedItem))
                ScheduledSync.syncFeed(this, feedItem)
                val strongReference = weakActivity.get()
                strongReference?.runOnUiThread {
                    strongReference.setResult(RESULT_OK)
                    strongReference.finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // The picked address and favicon come back as the url and favicon_url extras. The address
        // is copied into the field and checked at once. A null intent lands in the
        // NullPointerException branch, which shows the same send option as a failed check.
        if (requestCode == CHOOSE_PRELOADED_FEED_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                try {
                    val url = intent!!.getStringExtra("url")
                    faviconUrl = intent.getStringExtra("favicon_url")
                    findViewById<TextInputLayout>(R.id.rss_url).apply {
                        editText!!.text.apply {
                            clear()
                            append(url)
                        }
                    }
                    checkUrl()
                } catch (e: NullPointerException) {
                    findViewById<AppCompatTextView>(R.id.linkSendToTheDevTitle).visibility =
                        View.VISIBLE
                    findViewById<AppCompatButton>(R.id.linkSendToTheDev).visibility =
                        View.VISIBLE
                    showSnackbar(rootLayout!!, R.string.cant_add_feed)
                    e.printStackTrace()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed() {
        if (!checking) {
            super.onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // applyTheme runs before super.onCreate, the usual order for a theme to apply to the views
        // created during onCreate.
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        // Touches intercepted by the action bar motion layout are passed to onTouch, which may
        // hide the keyboard.
        findViewById<BugLessMotionLayout>(R.id.actionbar_motion_layout).setOnInterceptTouchListener(this)

        inputMethodManager = ContextCompat.getSystemService(this, InputMethodManager::class.java)!!
        findViewById<AppCompatImageButton>(R.id.buttonToPreInstalledList)
            .setOnClickListener(object : ClickListener() {
                override fun onClicked(v: View) {
                    startActivityForResult(
                        Intent(
                            v.context,
                            PreInstalledFeedListActivity::class.java
                        ), CHOOSE_PRELOADED_FEED_REQUEST_CODE
                    )
                }
            })

        findViewById<AppCompatButton>(R.id.linkSendToTheDev)
            .setOnClickListener(object : ClickListener() {
                override fun onClicked(v: View) {
                    sendToDeveloper()
                }
            })

        findViewById<AppCompatButton>(R.id.about_rss).setOnClickListener(object :
            ClickListener() {
            override fun onClicked(v: View) {
                startActivity(Intent(v.context, RSSHelpActivity::class.java))
            }
        })

        findViewById<MaterialButton>(R.id.check_and_add)
            .setOnClickListener(object : ClickListener() {
                override fun onClicked(v: View) {
                    checkUrl()
                }
            })

        // Allows network and disk access on the main thread
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        // An ACTION_NEW_FEED_WITH_URL intent only pre-fills the field; the check still waits for
        // the button.
        handleIntent(intent)
        // The window's root view serves as the snackbar anchor. It is cleared in onDestroy, after
        // which onSendResult returns early.
        rootLayout = findViewById<TextInputLayout>(R.id.rss_url).rootView as ViewGroup

        setHeaderTitle(R.string.add_new_content_newsfeed)
        val header = findViewById<ViewGroup>(R.id.headerLayout)
        header.elevation = 0f

        val rssTipButton = findViewById<AppCompatButton>(R.id.about_rss)
        rssTipButton.setupButton()
    }

    override fun onDestroy() {
        // Clearing the task makes a late onFeedCheckResult a no-op, and removing the listeners
        // drops their references to this activity.
        feedCheckTask = null
        rootLayout = null

        findViewById<AppCompatImageButton>(R.id.buttonToPreInstalledList)?.setOnClickListener(null)
        findViewById<AppCompatButton>(R.id.linkSendToTheDev)?.setOnClickListener(null)
        findViewById<AppCompatButton>(R.id.about_rss)?.setOnClickListener(null)
        findViewById<MaterialButton>(R.id.check_and_add)?.setOnClickListener(null)

        super.onDestroy()
    }

    // Hides the keyboard when the user touches outside of the URL field
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        // Only a touch-down outside the focused field, with the input method active, clears focus
        // and hides the keyboard. The event is never consumed, since false is returned in every
        // case.
        findViewById<TextInputLayout>(R.id.rss_url).also { textInputLayout ->
            if (textInputLayout != null && event.action == MotionEvent.ACTION_DOWN && textInputLayout.hasFocus()) {
                if (!AppUtils.isTouchInsideView(textInputLayout, event)) {
                    if (inputMethodManager.isActive) {
                        textInputLayout.editText!!.clearFocus()
                        textInputLayout.clearFocus()
                        inputMethodManager.hideSoftInputFromWindow(textInputLayout.windowToken, 0)
                        return false
                    }
                }
            }
        }

        return false
    }

    private fun handleIntent(intent: Intent) {
        val url = intent.data
        if ("ACTION_NEW_FEED_WITH_URL" == intent.action &&
            url?.toString()?.isNotEmpty() == true
        ) {
            findViewById<TextInputLayout>(R.id.rss_url).apply {
                editText!!.text.apply {
                    clear()
                    append(url.toString())
                }
            }
        }
    }

    private fun setCheckButton(textRes: Int, isEnabled: Boolean) {
        findViewById<MaterialButton>(R.id.check_and_add)?.apply {
            setText(textRes)
            this.isEnabled = isEnabled
        }
    }

    override fun onFeedCheckResult(errorCode: Int) {
        // Handling is posted to the main thread before any view is touched. A nonzero code, a null
        // title or no entries counts as failure; success adds the feed at once, with no further
        // input.
        runOnUiThread {
            feedCheckTask?.let { task ->
                setCheckButton(R.string.button_check_and_add, true)
                val entries = task.getEntries()
                if (errorCode == 0 && task.getFeedTitle() != null && entries.isNotEmpty()) {
                    addFeed()
                } else {
                    showErrorMessage(errorCode)
                }
                checking = false
            }
        }
    }

    companion object {
        /**
         * Request code that marks results coming back from PreInstalledFeedListActivity in
         * onActivityResult.
         */
        const val CHOOSE_PRELOADED_FEED_REQUEST_CODE = 556
    }

    override fun getLayoutId(): Int = R.layout.settings_news_feed_rss
}
