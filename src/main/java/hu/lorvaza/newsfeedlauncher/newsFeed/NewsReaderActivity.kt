/*
 * Shows one news entry full screen as the target of a shared-element transition from the feed.
 * onCreate reads the entry and two flags from the intent, picks a big-picture or small card
 * layout, and postpones the enter transition until the thumbnail request is set up, or starts it
 * at once when there is no thumbnail. It then collects NewsReaderViewModel flows for the HTML
 * body, browser icon, bookmark state, bottom section and toasts. Status bar and icon tints follow
 * how dark the thumbnail is, and onScroll flips the status bar around the image height. Back,
 * goBack and pull-down dismiss all go through onBackPressed, which restores layout and installs
 * the return transition.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.glide.loadCompoundDrawable
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication.Companion.openUrl
import hu.lorvaza.newsfeedlauncher.glide.startPostponedTransitionOnLoad
import hu.lorvaza.newsfeedlauncher.theme.isBitmapDark
import hu.lorvaza.htmltextview.HtmlImageGetter
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.databinding.NewsReaderActivityBinding
import hu.lorvaza.newsfeedlauncher.layouts.CompatImageView
import hu.lorvaza.newsfeedlauncher.layouts.NewsBottomTextView
import hu.lorvaza.newsfeedlauncher.layouts.NewsReaderPullDownLayout
import hu.lorvaza.newsfeedlauncher.models.NewsEntry
import hu.lorvaza.newsfeedlauncher.newsFeed.reader.ImageScrollDelegate
import hu.lorvaza.newsfeedlauncher.newsFeed.reader.NewsReaderTransition
import hu.lorvaza.newsfeedlauncher.newsFeed.reader.NewsReaderViewModel
import hu.lorvaza.springrecyclerview.ScrollableView
import hu.lorvaza.springrecyclerview.SpringNestedScrollView
import hu.lorvaza.newsfeedlauncher.glide.ThumbnailDownsampleStrategy
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import hu.lorvaza.newsfeedlauncher.theme.setDarkStatusBarIcons
import hu.lorvaza.newsfeedlauncher.theme.setLightStatusBarIcons
import hu.lorvaza.newsfeedlauncher.utils.SystemCompat
import hu.lorvaza.newsfeedlauncher.utils.ViewClickListener
import hu.lorvaza.newsfeedlauncher.utils.applyInsetsPadding
import hu.lorvaza.newsfeedlauncher.theme.ThemeHelper
import hu.lorvaza.newsfeedlauncher.utils.applyTopInsetMargin
import hu.lorvaza.newsfeedlauncher.utils.applyWindowStyle
import hu.lorvaza.newsfeedlauncher.utils.isNightMode
import hu.lorvaza.newsfeedlauncher.utils.logMessage
import hu.lorvaza.newsfeedlauncher.utils.setCompoundDrawablesCompat

/**
 * Acts as the pull-down layout's listener for dismissal and as the scroll view's scroll listener
 * for status bar switching.
 */
class NewsReaderActivity : BaseActivity(), NewsReaderPullDownLayout.PullDownListener, ScrollableView.OnScrollListener {

    /**
     * Routes through onBackPressed so the back button gets the same layout reset and return
     * transition as the system back key.
     */
    fun goBack() {
        onBackPressed()
    }

    /**
     * The scroll delegate and image size are reset before the return transition is built, so the
     * image animates back from its plain layout size. The return transition uses the same
     * showComments and isNotBigPic flags as the enter transition in onCreate, with true instead of
     * false as its last argument.
     */
    override fun onBackPressed() {
        resetLayoutParams()

        val returnTransition = NewsReaderTransition(this, showComments, isNotBigPic, true)
        window.apply {
            setSharedElementsUseOverlay(false)
            setSharedElementReturnTransition(returnTransition)
        }
        supportFinishAfterTransition()
    }

    /**
     * Formats on the Default dispatcher and assigns on the caller's context, which is the
     * main-thread lifecycleScope here. A null input or any exception from formatDate leaves the
     * view with null text.
     */
    private suspend fun loadTextAsync(textView: TextView, text: String?) {
        val formattedDate = if (text != null) {
            try {
                withContext(Dispatchers.Default) {
                    NewsFeedViewHolder.formatDate(text)
                }
            } catch (t: Exception) {
                t.printStackTrace()
                null
            }
        } else null
        textView.text = formattedDate
    }

    fun getNewsEntry() = newsEntryLazy.value

    fun getViewModel() = viewModelLazy.value

    /**
     * The key literal matches PARAM_E used by createIntent; the !! throws if the activity was
     * started without that extra.
     */
    private val newsEntryLazy = lazy { intent.getParcelableExtra<NewsEntry>("PARAM_E")!! }

    /**
     * The factory calls getNewsEntry, so the first ViewModel access also requires the entry extra
     * to be present.
     */
    private val viewModelLazy =
        viewModels<NewsReaderViewModel> {
            NewsReaderViewModel.Factory(application, getNewsEntry())
        }

    private lateinit var binding: NewsReaderActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to true when the extra is missing, while the big-picture flag below defaults to
        // false.
        showComments = intent.getBooleanExtra(PARAM_CM, true)
        val res = resources

        val settings = getSettings()
        val viewModel = getViewModel()

        val showBigPic =
            getIntent().getBooleanExtra(PARAM_BP, false)
        val newsEntry = getNewsEntry()
        val url = newsEntry.pictureUrl

        // The big layout needs both a non-empty picture URL and showBigPic; for example, an empty
        // pictureUrl with showBigPic true still gives news_item_small.
        val layout =
            if (url.isNullOrEmpty()) {
                R.layout.news_item_small
            } else {
                if (showBigPic) {
                    R.layout.news_item_big_pic
                } else {
                    R.layout.news_item_small
                }
            }

        // Kept in a field because the return transition in onBackPressed needs the same value.
        isNotBigPic = layout != R.layout.news_item_big_pic
        // Must be paired with supportStartPostponedEnterTransition or the Glide helper below;
        // otherwise the screen would wait on the postponed transition.
        supportPostponeEnterTransition()
        window.apply {
            setSharedElementEnterTransition(NewsReaderTransition(this@NewsReaderActivity, showComments, isNotBigPic, false))

            // Draws edge to edge, so insets are applied by hand further down with
            // applyInsetsPadding and applyTopInsetMargin.
            if (SystemCompat.isAtLeastR) {
                setDecorFitsSystemWindows(false)
            } else {
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
        }

        // The theme is applied before inflating so the inflated views resolve the chosen theme
        // attributes.
        ThemeHelper.applyTheme(this)
        binding = NewsReaderActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (!settings.isDefaultWindowStyle) {
            applyWindowStyle(window)
        }

        if (isNotBigPic) {
            binding.datePublished.apply {
                setPadding(
                    paddingLeft,
                    res.getDimensionPixelSize(R.dimen.date_published_not_big_pic_top_padding),
                    paddingRight,
                    paddingBottom
                )
            }
        }

        // The card layout is inflated here, and this must come before the findViewById calls for
        // imageView, textView and bottom_section, which live in that layout.
        binding.innerCard.apply {
            layoutResource = layout
            inflate()
        }

        binding.openInBrowserButton.setOnClickListener(ViewClickListener(false) { openInBrowser() })
        binding.menuItemShare.setOnClickListener(ViewClickListener { shareArticle() })
        binding.menuItemBookmark.setOnClickListener(ViewClickListener { viewModel.toggleBookmark(newsEntry.id) })

        // Sets the initial icon from the parcelled entry; the isBookmarked flow below updates it
        // when toggled.
        setupBookmarkButtonImage(newsEntry.isBookmarked)

        val webView = binding.webView

        val animatedView: View = binding.rootView
        // Shared elements are matched by transition name, so this "animated_view_<id>" format has
        // to match the name used on the launching screen.
        animatedView.transitionName = "animated_view_${newsEntry.id}"

        val thumbnail = findViewById<NewsFeedImageView>(R.id.imageView)
        // Stored for resetLayoutParams and onScroll, which run outside onCreate.
        imageView = thumbnail
        val textView = findViewById<TextView>(R.id.textView)
        val bottomSection = findViewById<NewsBottomTextView>(R.id.bottom_section)

        val pullDownLayout: NewsReaderPullDownLayout = binding.pullDownLayout
        pullDownLayout.apply {
            listener = this@NewsReaderActivity
            setIsCardStyle(settings.isCardStyle)
        }

        val scrollView: SpringNestedScrollView = binding.scrollView
        scrollView.setOnScrollListener(this)
        if (!SystemCompat.isAtLeastS) {
            scrollView.setBackgroundColor(ContextCompat.getColor(this, R.color.dnWhite))
        }
        // Pads only the bottom inset and leaves it unconsumed; the top is handled by margins on
        // the back and share buttons.
        scrollView.applyInsetsPadding(top = false, bottom = true, consume = false)

        // initialDarkTheme keeps the night-mode value so onScroll can tell whether updateDarkMode
        // later changed isDarkTheme.
        isDarkTheme = isNightMode(this)
        initialDarkTheme = isDarkTheme

        binding.backButton.apply {
            applyTopInsetMargin(this)
            bringToFront()
            setOnClickListener(ViewClickListener(true) { goBack() })
        }

        val shareButton = binding.menuItemShare
        applyTopInsetMargin(shareButton)

        // The card's rounded corners, touch handling and animation are turned off because it is
        // used here as a static header.
        val innerCard = findViewById<View>(R.id.innerCard)
        if (innerCard is NewsFeedCardLayout) {
            innerCard.apply {
                setCornerRadius(0f)
                setTouchEnabled(false)
                setAnimate(false)
            }
        }

        textView.text = newsEntry.title

        lifecycleScope.launch {
            loadTextAsync(binding.datePublished, newsEntry.datePublished)
        }

        webView.apply {
            linksClickable = true
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Null icons are skipped, and collectLatest cancels an unfinished update when a newer icon
        // arrives.
        lifecycleScope.launch {
            viewModel.browserIcon.filterNotNull().collectLatest { iconDrawable ->
                initBrowserButton(iconDrawable)
            }
        }

        lifecycleScope.launch {
            viewModel.isBookmarked.collectLatest { isBookmarked ->
                setupBookmarkButtonImage(isBookmarked)
            }
        }

        // Chosen once from the night-mode value, before updateDarkMode runs, and passed to setHtml
        // for every later HTML emission.
        val markColor: Int =
            if (isDarkTheme) resources.getColor(
                R.color.white,
                null
            ) else resources.getColor(R.color.indigo_color_primary, null)

        // One image getter is shared across all HTML emissions. If setHtml throws, the article URL
        // is logged and a fixed error string is shown in place of the body.
        lifecycleScope.launch {
            val imageGetter = HtmlImageGetter(application)
            viewModel.htmlText.collectLatest { htmlText ->
                try {
                    webView.setHtml(htmlText, imageGetter, markColor)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    logMessage("Cannot load html: ${getNewsEntry().url}")
                    webView.setText(
                        SpannedString(
                            res.getString(R.string.error_while_loading_text)
                        )
                    )
                }
            }
        }

        // Pixel size of the bottom section's compound icon, read once and reused for every
        // emission.
        val size = res.getDimensionPixelSize(R.dimen.newsfeed_bottom_drawable_size)
        lifecycleScope.launch {
            viewModel.bottomSection.filterNotNull().collectLatest { viewResource ->
                bottomSection.text = viewResource.text
                loadCompoundDrawable(
                    bottomSection,
                    bottomSection,
                    viewResource.iconUrl,
                    size,
                    viewResource.iconRatio
                )
            }
        }

        lifecycleScope.launch {
            viewModel.toastMessages.collectLatest { message ->
                Toast.makeText(
                    webView.context,
                    message,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Hides the animated root as the shared-element transition starts, then unregisters itself
        // so this runs only once.
        setEnterSharedElementCallback(object : SharedElementCallback() {

            override fun onSharedElementStart(
                sharedElementNames: MutableList<String>,
                sharedElements: MutableList<View>,
                sharedElementSnapshots: MutableList<View>
            ) {
                animatedView.alpha = 0f
                setEnterSharedElementCallback(null as SharedElementCallback?)
            }
        })

        val thumbnailPath =
            (applicationContext as NewsFeedApplication).thumbnailStorage
                .getThumbnailPath(newsEntry)

        // Without a stored thumbnail the image is hidden and the title moved down by 128dp, for
        // example 352px more at density 2.75. Tints follow night mode, and the postponed
        // transition starts at once since nothing is loaded.
        if (thumbnailPath.isNullOrEmpty()) {
            updateIconTints(isDarkTheme)
            thumbnail.visibility = View.GONE

            textView.apply {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin += (res.displayMetrics.density * 128f).toInt()
                layoutParams = params
            }

            supportStartPostponedEnterTransition()
        } else {
            // The file is decoded with the thumbnail downsample strategy, and starting the
            // postponed enter transition is left to startPostponedTransitionOnLoad on this
            // request.
            Glide.with(thumbnail)
                .load(File(thumbnailPath))
                .downsample(ThumbnailDownsampleStrategy.INSTANCE)
                .startPostponedTransitionOnLoad(this@NewsReaderActivity)
                .into(thumbnail)

            // The delegate holds the thumbnail; it is removed again in resetLayoutParams and
            // onDestroy.
            binding.scrollView.apply {
                setDelegate(ImageScrollDelegate(thumbnail))
            }

            // Decoding and analysing the thumbnail may run on the IO dispatcher, so it is done in
            // a coroutine instead of blocking onCreate.
            lifecycleScope.launch {
                updateDarkMode(newsEntry.colorMode, thumbnailPath)
            }
        }
    }

    /**
     * Compound drawables are drawn at their bounds, so the icon is given an explicit square size
     * before being attached.
     */
    private fun initBrowserButton(resource: Drawable) {
        val res = resources
        val size = res.getDimensionPixelSize(R.dimen.app_icon_newsreader_size)
        resource.setBounds(0, 0, size, size)
        binding.browserButton.apply {
            setCompoundDrawablesCompat(
                this,
                resource
            )
            this.setTextColor(
                ResourcesCompat.getColor(
                    res,
                    R.color.dnDark,
                    null
                )
            )
            isFocusable = false
        }
    }

    /**
     * Returns silently when the entry has no URL; the parsed Uri is turned back into a string for
     * openUrl.
     */
    private fun openInBrowser() {
        val url = getNewsEntry().url ?: return

        val uri = Uri.parse(url)

        openUrl(uri.toString(), binding.openInBrowserButton)
    }

    /**
     * Clears listeners and the scroll delegate so the views no longer reference this activity or
     * the thumbnail.
     */
    override fun onDestroy() {
        binding.scrollView.setOnScrollListener(null)
        binding.openInBrowserButton.setOnClickListener(null)
        binding.menuItemShare.setOnClickListener(null)
        binding.backButton.setOnClickListener(null)
        binding.menuItemBookmark.setOnClickListener(null)
        binding.scrollView.setDelegate(null)

        super.onDestroy()
    }

    /**
     * Pull-down dismissal takes the same exit path as back.
     */
    override fun onDismiss() {
        onBackPressed()
    }

    private fun shareArticle() {
        val sendIntent = getNewsEntry().shareIntent
        startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.share_using)))
    }

    /**
     * Turns off the scroll view's self-translation and delegate and restores the image to full
     * width and wrap height, undoing any sizing applied while scrolling.
     */
    private fun resetLayoutParams() {
        binding.scrollView.apply {
            shouldTranslateSelf = false
            setDelegate(null)
        }

        imageView?.apply {
            val layoutParams = layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setLayoutParams(layoutParams)
        }
    }

    /**
     * Loads the filled or outline bookmark drawable through Glide into the button itself.
     */
    private fun setupBookmarkButtonImage(isBookmarked: Boolean) {
        binding.menuItemBookmark.apply {
            val resId = if (isBookmarked) R.drawable.ic_bookmark_filled else R.drawable.ic_bookmark
            Glide.with(this).load(resId).into(this)
        }
    }

    /**
     * A dark background gets light status bar icons and a light one gets dark icons.
     */
    private fun setLightStatusBar(isDark: Boolean) {
        if (isDark) {
            setLightStatusBarIcons(this)
        } else {
            setDarkStatusBarIcons(this)
        }
    }

    /**
     * Icons become white on a dark header and black on a light one, matching the status bar
     * choice.
     */
    private fun updateIconTints(isDark: Boolean) {
        setLightStatusBar(isDark)
        val iconColor = if (isDark) Color.WHITE else Color.BLACK
        tintIcon(binding.menuItemShare, iconColor)
        tintIcon(binding.backButton, iconColor)
        tintIcon(binding.menuItemBookmark, iconColor)
    }

    /**
     * Mode 2 forces dark; mode 0 with a path decodes the thumbnail on the IO dispatcher and asks
     * isBitmapDark; any other mode is treated as light. A failed decode yields false, and the
     * decoded bitmap is recycled right after analysis.
     */
    private suspend fun updateDarkMode(mode: Int, filePath: String?) {
        when {
            mode == 2 -> {
                isDarkTheme = true
                updateIconTints(isDarkTheme)
            }
            mode == 0 && filePath != null -> {
                isDarkTheme = withContext(Dispatchers.IO) {
                    val options = BitmapFactory.Options()
                    options.outWidth = 200
                    options.outHeight = 200
                    val smallBmp = BitmapFactory.decodeFile(filePath, options)

                    if (smallBmp != null) {
                        val result = isBitmapDark(smallBmp)
                        smallBmp.recycle()
                        return@withContext result
                    }

                    return@withContext false
                }

                updateIconTints(isDarkTheme)
            }
            else -> {
                isDarkTheme = false
                updateIconTints(isDarkTheme)
            }
        }
    }

    /**
     * Current header darkness, starting from night mode and possibly replaced by updateDarkMode.
     */
    private var isDarkTheme = false

    private var initialDarkTheme = false

    private var imageView: ImageView? = null

    /**
     * Flag that onScroll flips each time the scroll position crosses the image height.
     */
    private var headerHidden = false

    /**
     * Acts only when the thumbnail's darkness differs from the starting theme, which cannot happen
     * in the no-thumbnail branch, so imageView is set whenever the block runs. With a 600px image:
     * at scrollY 300 the flag becomes true and the status bar follows isDarkTheme; at 700 it
     * becomes false and the status bar is flipped.
     */
    override fun onScroll(
        scrollView: ScrollableView,
        scrollX: Int,
        scrollY: Int,
        oldX: Int,
        oldY: Int
    ) {
        if (initialDarkTheme != isDarkTheme) {
            val imageView = imageView!!
            if (headerHidden) {
                if (scrollY > imageView.height) {
                    headerHidden = false
                    setLightStatusBar(!isDarkTheme)
                }
            } else {
                if (scrollY < imageView.height) {
                    headerHidden = true
                    setLightStatusBar(isDarkTheme)
                }
            }
        }
    }

    /**
     * Both are set from the intent in onCreate before the enter transition is created.
     */
    private var showComments = false
    private var isNotBigPic = false

    companion object {

        /**
         * The ripple keeps the icon's RGB with alpha forced to 0x11, for example white 0xFFFFFFFF
         * becomes 0x11FFFFFF. The ripple is mutated first so the color change stays on this
         * button's drawable.
         */
        private fun tintIcon(icon: CompatImageView, iconColor: Int) {
            val iconColorState = ColorStateList.valueOf(iconColor)
            icon.imageTintList = iconColorState
            (icon.foreground as? RippleDrawable)?.let { rippleDrawable ->
                rippleDrawable.mutate()
                rippleDrawable.setColor(
                    ColorStateList.valueOf(
                        iconColor and 0x00ffffff or 0x11000000
                    )
                )
            }
        }

        /**
         * Intent extra keys; the entry key is repeated as a literal in newsEntryLazy.
         */
        private const val PARAM_E = "PARAM_E"
        private const val PARAM_CM = "PARAM_CM"
        private const val PARAM_BP = "PARAM_BP"

        /**
         * The entry is put as a parcelable extra because the activity reads it back with
         * getParcelableExtra; both flags are read back with the defaults set in onCreate.
         */
        fun createIntent(
            context: Context,
            entry: NewsEntry,
            showComments: Boolean,
            showBigPic: Boolean
        ): Intent {
            return Intent(context, NewsReaderActivity::class.java).apply {
                putExtra(
                    PARAM_E,
                    entry
                )
                putExtra(
                    PARAM_CM,
                    showComments
                )
                putExtra(
                    PARAM_BP,
                    showBigPic
                )
            }
        }
    }
}
