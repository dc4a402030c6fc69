/*
 * Lets the user adjust a tinted widget's background transparency, corner radius, tint and text
 * colors while watching a live preview. onCreate loads one mutable WidgetConfig, either from saved
 * state or from the widget config storage. It then builds a preview view through a preview
 * AppWidgetHost, and that view reads this same in-memory config. Every seek bar, switch and color
 * list writes into the config and then refreshes the preview. Confirming passes the config to the
 * storage through setLastSettingsValue and returns RESULT_OK with the widget id, while going back
 * returns RESULT_CANCELED.
 */
package hu.lorvaza.newsfeedlauncher.widgets.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.annotation.DimenRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.core.view.WindowCompat
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.widgets.colors.ColorUtils
import hu.lorvaza.newsfeedlauncher.widgets.colors.ColorAdapter
import hu.lorvaza.newsfeedlauncher.widgets.colors.WidgetColor
import hu.lorvaza.newsfeedlauncher.databinding.ActivityTintedWidgetConfigBinding
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.widgets.NewsFeedAppWidgetHost
import hu.lorvaza.newsfeedlauncher.widgets.TintedWidgetView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import hu.lorvaza.newsfeedlauncher.utils.setPaddings
import hu.lorvaza.newsfeedlauncher.widgets.config.WidgetConfig
import hu.lorvaza.newsfeedlauncher.widgets.config.WidgetConfigStorage
import hu.lorvaza.newsfeedlauncher.widgets.activities.WidgetConfigStorageProvider
import kotlin.math.roundToInt
import kotlin.reflect.KClass

/**
 * Open so that subclasses can supply their own layout and config type through createContentView
 * and loadConfig.
 */
open class TintedWidgetConfigActivity : BaseActivity() {

    private lateinit var binding: ActivityTintedWidgetConfigBinding
    private lateinit var appWidgetHost: AppWidgetHost
    private lateinit var appSettings: AppSettings
    /**
     * The single config that all controls edit and the preview renders; it must be assigned before
     * setupWidgetPreview or any control reads it.
     */
    private lateinit var config: WidgetConfig

    private val viewModel by viewModels<TintedWidgetConfigViewModel>()

    /**
     * Null until setupWidgetPreview runs, which is why every update call uses a safe call;
     * subclasses can read it but only this class assigns it.
     */
    protected var widgetView: TintedWidgetView? = null
        private set

    /**
     * Saving the edited config lets a recreated activity resume the unsaved edits, because
     * loadConfig checks STATE_CONFIG before the storage.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_CONFIG, config)
    }

    /**
     * The header back button also routes here, so both paths report RESULT_CANCELED to the caller.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When the app locks rotation, this screen resets to the unspecified orientation so that
        // it follows the system setting.
        if (NewsFeedApplication.isRotationLocked()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        // Content draws behind the system bars, which is why the header and the scroll content get
        // setPaddings below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)
        // Binding binds to whatever view createContentView returns, so an overriding layout must
        // contain every view id the binding expects, or bind throws.
        val contentView = createContentView()
        setContentView(contentView)
        val newsFeedApplication = applicationContext as NewsFeedApplication
        appSettings = AppSettings.getInstance(newsFeedApplication)
        binding = ActivityTintedWidgetConfigBinding.bind(contentView)

        binding.let {
            val header = it.headerLayout.root
            header.setPaddings(top = true, bottom = true)

            val scrollInnerView = it.scrollViewInnerView
            scrollInnerView.setPaddings(left = true)

            if (appSettings.isTransparentHeader) {
                header.run {
                    elevation = 0f
                    background = null
                }
            }

            // Loaded before the preview and the controls because both of them read config.
            config = loadConfig(
                widgetConfigStorage = appSettings.widgetConfigStorage,
                appWidgetId = appWidgetId,
                savedInstanceState = savedInstanceState
            )

            appWidgetHost = NewsFeedAppWidgetHost(this, NewsFeedAppWidgetHost.TYPE_PREVIEW, NewsFeedApplication.appWidgetHostId)

            // collectLatest drops any unfinished handling of an older drawable when a newer one
            // arrives, so the image shows the latest emission.
            lifecycleScope.launch {
                viewModel.previewDrawableFlow().collectLatest { drawable ->
                    it.previewImage.setImageDrawable(drawable)
                }
            }

            // In the light theme the preview container background is dimmed to alpha 51, which is
            // 255 * 0.2 rounded.
            if (!NewsFeedApplication.isDarkTheme()) {
                val root = findViewById<View>(R.id.preview_container)
                root?.background?.alpha = (255 * 0.2f).roundToInt()
            }
            setupWidgetPreview(config)

            val optionBinding = it.widgetActivityTintConfig

            val transparencySeekBar = optionBinding.transparencySeekBar
            transparencySeekBar.max = 100
            // The stored value runs 0..255 and the slider shows the inverse percentage: 255 gives
            // 0, 0 gives 100, and 128 gives 100 - 50.2, rounded to 50.
            transparencySeekBar.progress =
                (100f - config.backgroundTransparency * 100f / 255f).roundToInt()
            // Applied once up front so the label and the preview match the slider before the user
            // touches it.
            setBackgroundTransparency(transparencySeekBar.progress)
            transparencySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    setBackgroundTransparency(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

                // Reapplies the final position when the drag ends, in addition to the per-change
                // updates.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    setBackgroundTransparency(seekBar.progress)
                }
            })

            val cornerRadiusSeekBar = optionBinding.cornerRadiusSeekBar
            cornerRadiusSeekBar.max = 100
            // Corner radius is stored directly as the 0..100 percentage the slider shows.
            cornerRadiusSeekBar.progress = config.cornerRadius
            setCornerRadius(config.cornerRadius)
            cornerRadiusSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    setCornerRadius(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    setCornerRadius(seekBar.progress)
                }
            })

            val tintSwitch = optionBinding.tintSwitch
            // The switch state is set before the listener is attached, so the explicit call below
            // does the initial sync of list visibility and preview.
            tintSwitch.isChecked = config.tintEnabled
            updateTintEnabled(tintSwitch.isChecked)
            tintSwitch.setOnCheckedChangeListener { _, checked -> updateTintEnabled(checked) }

            val textSwitch = optionBinding.textSwitch
            textSwitch.isChecked = config.textEnabled
            updateTextColorEnabled(config.textEnabled)
            textSwitch.setOnCheckedChangeListener { _, checked -> updateTextColorEnabled(checked) }

            // Both color lists share one palette from resources.
            val colors = ColorUtils.getWidgetColors(resources)
            setupTintList(colors)
            setupTextColorList(colors)

            it.headerLayout.backButton.setOnClickListener { onBackPressed() }
            it.headerLayout.confirmButton.setOnClickListener { saveAndFinish() }
        }
    }

    /**
     * Detaches the header click listeners before the activity is torn down.
     */
    override fun onDestroy() {
        binding.headerLayout.run {
            backButton.setOnClickListener(null)
            confirmButton.setOnClickListener(null)
        }
        super.onDestroy()
    }

    /**
     * The preview host listens for widget updates only between onResume and onPause.
     */
    override fun onResume() {
        super.onResume()
        appWidgetHost.startListening()
    }

    override fun onPause() {
        appWidgetHost.stopListening()
        super.onPause()
    }

    private fun setupWidgetPreview(config: WidgetConfig) {
        val appWidgetInfo =
            (applicationContext as NewsFeedApplication).appWidgetManager().getAppWidgetInfo(
                appWidgetId
            )

        // The cast assumes the preview host produces a TintedWidgetView for this id; any other
        // view type throws ClassCastException here.
        widgetView = (appWidgetHost.createView(
            this,
            appWidgetId,
            appWidgetInfo
        )) as TintedWidgetView
        // The storage stub returns the in-memory config whatever class or id is asked for, so the
        // preview shows unsaved edits rather than stored values.
        widgetView?.setWidgetConfigStorage(object : WidgetConfigStorageProvider {
            @Suppress("UNCHECKED_CAST")
            override fun <T : WidgetConfig> create(
                clazz: KClass<T>,
                appWidgetId: Int,
                allowDefault: Boolean
            ): T = config as T
        })
        widgetView?.updateWidget()

        val container = binding.previewLayout
        // The preview is not interactive, so every touch is intercepted
        container.setInterceptDelegate { _, _ -> true }
        val widgetId = View.generateViewId()
        // The view needs an id before attachPreview, because ConstraintSet addresses views by id.
        val widgetRoot = widgetView!!
        widgetRoot.id = widgetId
        container.attachPreview(widgetRoot)
    }

    private fun setupTintList(colors: Array<WidgetColor>) = binding.widgetActivityTintConfig.let {
        // indexOfFirst yields -1 when the current tint color is not in the palette.
        val selectedIndex = colors.indexOfFirst { color ->
            color.color == config.tintColor
        }
        val listAdapter = ColorAdapter(colors, selectedIndex) { color -> setTintColor(color) }

        val list = it.list
        list.adapter = listAdapter
        list.layoutManager = ColorLayoutManager(list.context)
        // The list is shown only while the tint switch is off, matching updateTintEnabled.
        list.isVisible = !it.tintSwitch.isChecked
    }

    private fun setupTextColorList(colors: Array<WidgetColor>) =
        binding.widgetActivityTintConfig.let {
            val selectedIndex = colors.indexOfFirst { color ->
                color.color == config.textColor
            }

            val listAdapter = ColorAdapter(colors, selectedIndex) { color -> setTextColor(color) }
            val list = it.textColorList
            list.adapter = listAdapter
            list.layoutManager = ColorLayoutManager(list.context)
        }

    /**
     * Hides the color list while the switch is on, records the flag and redraws the preview.
     */
    private fun updateTintEnabled(enabled: Boolean) = binding.widgetActivityTintConfig.let {
        it.list.isVisible = !enabled
        config.setTintEnabled(enabled)

        widgetView?.updateWidget()
    }

    /**
     * Same pattern as updateTintEnabled, applied to the text color list and flag.
     */
    private fun updateTextColorEnabled(enabled: Boolean) = binding.widgetActivityTintConfig.let {
        it.textColorList.isVisible = !enabled
        config.setTextEnabled(enabled)

        widgetView?.updateWidget()
    }

    private fun setTintColor(color: Int) {
        config.setTintColor(color)
        widgetView?.updateWidget()
    }

    private fun setTextColor(color: Int) {
        config.setTextColor(color)
        widgetView?.updateWidget()
    }

    /**
     * Updates the config, the label and the preview's root background radius directly instead of
     * calling updateWidget.
     */
    @SuppressLint("SetTextI18n")
    private fun setCornerRadius(radius: Int) {
        config.setCornerRadius(radius)
        binding.widgetActivityTintConfig.cornerRadiusValue.apply {
            text = "$radius %"
        }
        widgetView?.setRootBackgroundRadius(radius)
    }

    @SuppressLint("SetTextI18n")
    private fun setBackgroundTransparency(transparency: Int) {
        binding.widgetActivityTintConfig.transparencyValue.apply {
            text = "$transparency %"
        }
        // The inverse of the slider mapping: 30 % gives 70 * 255 / 100 = 178.5, which rounds to
        // 179.
        val backgroundTransparency =
            ((100f - transparency) * 255f / 100f).roundToInt()
        config.setBackgroundTransparency(backgroundTransparency)
        widgetView?.setRootBackGroundTransparency(backgroundTransparency)
    }

    /**
     * A configure activity reports success with EXTRA_APPWIDGET_ID in the result intent; the
     * header confirm button calls this.
     */
    protected fun saveAndFinish() {
        config.setLastSettingsValue(appSettings.widgetConfigStorage)
        val resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        setResult(Activity.RESULT_OK, resultValue)
        finish()
    }

    /**
     * Adds the preview, clears any earlier constraints on it and pins all four sides to the parent
     * so it sits centered, with its width capped by a dimension resource.
     */
    private fun ConstraintLayout.attachPreview(widget: View) {
        addView(widgetView)
        val widgetId = widget.id
        with(ConstraintSet()) {
            clone(this@attachPreview)
            clear(widgetId)
            connect(widgetId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            connect(widgetId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            connect(widgetId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(widgetId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constrainMaxWidth(widgetId, resources.getDimensionPixelSize(R.dimen.widget_config_preview_max_size))
            applyTo(this@attachPreview)
        }
    }

    /**
     * Caps the width of a view that already has an id, keeping every other constraint because the
     * set is cloned from the layout first.
     */
    fun ConstraintLayout.applyDimensionConstraint(view: View, @DimenRes dimen: Int) {
        val viewId = view.id
        with(ConstraintSet()) {
            clone(this@applyDimensionConstraint)
            constrainMaxWidth(viewId, resources.getDimensionPixelSize(dimen))
            applyTo(this@applyDimensionConstraint)
        }
    }

    /**
     * Read from the launching intent on each access; it falls back to INVALID_APPWIDGET_ID when
     * the extra or the intent is absent.
     */
    protected val appWidgetId: Int
        get() = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID

    /**
     * Unchecked cast: if T is the wrong type, the failure surfaces where the result is used, not
     * here.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> getConfigAs(): T = config as T

    /**
     * Prefers the parcelled config from saved state; otherwise it asks the storage, which is
     * allowed to fall back to a default for this id.
     */
    open fun loadConfig(
        widgetConfigStorage: WidgetConfigStorage,
        appWidgetId: Int,
        savedInstanceState: Bundle?
    ): WidgetConfig = savedInstanceState?.getParcelable<WidgetConfig>(STATE_CONFIG)
        ?: widgetConfigStorage.create(WidgetConfig::class, appWidgetId, true)

    open fun createContentView(): View {
        return ActivityTintedWidgetConfigBinding.inflate(layoutInflater).root
    }

    companion object {
        /**
         * Bundle key shared by onSaveInstanceState and loadConfig.
         */
        private const val STATE_CONFIG = "STATE_CONFIG"
    }
}
