/*
 * Runs one backup or restore against a URI carried in the launching intent, and shows its
 * progress, log and outcome. The companion factories build intents whose action string picks the
 * mode. onCreate reads the saved flags, connects the view-model flows to the views and lays out
 * the result image. onResume starts the view-model call once, guarded by a flag that survives
 * recreation. Each state goes through onNewState to onNonRunningState, which shows a success or
 * error result; when a success needs a restart, both Done and back restart the app.
 */
package hu.lorvaza.newsfeedlauncher.settings.backup

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.forEach
import androidx.lifecycle.ViewModelProvider
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.AppFeatures
import hu.lorvaza.newsfeedlauncher.databinding.BackupRestoreProcessBinding
import hu.lorvaza.newsfeedlauncher.BaseActivity
import hu.lorvaza.newsfeedlauncher.LoadState
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils
import hu.lorvaza.newsfeedlauncher.utils.SdkLevel
import hu.lorvaza.newsfeedlauncher.utils.addPreDrawListener
import hu.lorvaza.newsfeedlauncher.utils.applyInsets
import hu.lorvaza.newsfeedlauncher.utils.applyTouchFeedback
import hu.lorvaza.newsfeedlauncher.utils.collectFlow
import hu.lorvaza.newsfeedlauncher.utils.restartApp
import hu.lorvaza.newsfeedlauncher.utils.setClickAction

class BackupRestoreProcessActivity : BaseActivity() {
  companion object {
    /**
     * Both factories store the URI under the same extra and differ only in the action string,
     * which onCreate and onResume compare against these exact literals.
     */
    fun makeBackupIntent(context: Context?, uri: Uri?): Intent {
      return Intent(context, BackupRestoreProcessActivity::class.java).apply {
        action = "ACTION_MAKE_BACKUP"
        putExtra("PARAM_URI", uri)
      }
    }

    fun makeRestoreIntent(context: Context?, uri: Uri?): Intent {
      return Intent(context, BackupRestoreProcessActivity::class.java).apply {
        action = "ACTION_MAKE_RESTORE"
        putExtra("PARAM_URI", uri)
      }
    }
  }

  private lateinit var binding: BackupRestoreProcessBinding

  /**
   * The mode comes from saved state when it exists, so the success text still matches the
   * operation after the activity is recreated.
   */
  private var isBackup: Boolean = false
  /**
   * Set in onResume before the view-model call and saved in onSaveInstanceState, so rotation or
   * coming back to the activity does not start a second backup or restore.
   */
  private var actionStarted: Boolean = false

  private val viewModel: BackupRestoreViewModel by lazy {
    ViewModelProvider(this).get(BackupRestoreViewModel::class.java)
  }

  // Enabled once the app has to be restarted: going back then restarts it.
  private val backPressedCallback = onBackPressedDispatcher.addCallback(
    owner = this,
    enabled = false,
    onBackPressed = {
      restartApp(this@BackupRestoreProcessActivity)
    }
  )

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val binding = BackupRestoreProcessBinding.inflate(layoutInflater)
    this.binding = binding
    setContentView(binding.root)

    // Saved state takes priority over the intent; if the key is missing the default is true, which
    // means backup.
    isBackup = if (savedInstanceState != null) {
      savedInstanceState.getBoolean("SS_IB", true)
    } else {
      intent.action == "ACTION_MAKE_BACKUP"
    }

    actionStarted = if (savedInstanceState != null) {
      savedInstanceState.getBoolean("SS_AS", false)
    } else {
      false
    }

    val viewModel = viewModel

    collectFlow(this, viewModel.state) { state ->
      onNewState(state)
    }

    // Each emission replaces the whole log text rather than appending to it.
    collectFlow(this, viewModel.log) { log ->
      binding.log.text = log
    }

    binding.done.setOnClickListener {
      finishAfterTransition()
    }

    // Tapping the expander shows the log and hides the expander, so it can only be used once per
    // view instance.
    binding.expandLog.also { expandLogTextView ->
      expandLogTextView.setOnClickListener { view ->
        binding.log.visibility = View.VISIBLE
        view.visibility = View.GONE
      }
      applyTouchFeedback(expandLogTextView)
    }

    val logView = binding.log

    logView.applyInsets(
      bottom = true,
      horizontal = true,
      topMargin = false,
      bottomMargin = false
    )

    // Push the result image down by a third of the screen, except on landscape phones.
    val resources = resources
    if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE ||
      AppFeatures.DisplayUtils.isTablet(resources)
    ) {
      val resultImageView = binding.resultImage

      addPreDrawListener(resultImageView) {
        val imageLayoutParams = resultImageView.layoutParams as ViewGroup.MarginLayoutParams
        // For example, a screen height of 2400 pixels gives a top margin of 800.
        imageLayoutParams.topMargin = resources.displayMetrics.heightPixels / 3
        resultImageView.layoutParams = imageLayoutParams
        false
      }
    }

    binding.container.applyInsets(
      top = true
    )
  }

  /**
   * Removes the click lambdas, which hold this activity and its binding.
   */
  override fun onDestroy() {
    binding.done.setOnClickListener(null)
    binding.expandLog.setOnClickListener(null)
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    // An intent with any other action still sets the flag but starts nothing.
    if (!actionStarted) {
      actionStarted = true
      intent.also { intent ->
        when (intent.action) {
          "ACTION_MAKE_BACKUP" -> {
            val extras = intent.extras
            val uri: Uri? = if (extras != null) {
              // On Tiramisu and later the class-typed getParcelable is used; older levels use the
              // reified generic form.
              if (SdkLevel.isAtLeastTiramisu) {
                extras.getParcelable("PARAM_URI", Uri::class.java)
              } else {
                extras.getParcelable<Uri>("PARAM_URI")
              }
            } else {
              null
            }
            viewModel.backup(
              uri!!
            )
          }

          "ACTION_MAKE_RESTORE" -> {
            val extras = intent.extras
            val uri: Uri? = if (extras != null) {
              if (SdkLevel.isAtLeastTiramisu) {
                extras.getParcelable("PARAM_URI", Uri::class.java)
              } else {
                extras.getParcelable<Uri>("PARAM_URI")
              }
            } else {
              null
            }
            viewModel.restore(
              uri!!
            )
          }
        }
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putBoolean("SS_IB", isBackup)
    outState.putBoolean("SS_AS", actionStarted)
    super.onSaveInstanceState(outState)
  }

  /**
   * While work runs, every container child except the progress bar and log is hidden and the bar
   * spins indeterminately; otherwise those children return and the bar is gone.
   */
  private fun setInProgress(inProgress: Boolean) {
    val progressBar = binding.progressBar
    progressBar.isIndeterminate = inProgress
    progressBar.visibility = if (inProgress) View.VISIBLE else View.GONE

    val visibility = if (inProgress) View.GONE else View.VISIBLE
    binding.container.forEach { child ->
      if (child.id != R.id.progressBar && child.id != R.id.log) {
        child.visibility = visibility
      }
    }
  }

  private fun onNewState(state: LoadState<*>?) {
    // Any state other than Loading, including null, counts as finished.
    val isInProgress = state is LoadState.Loading
    setInProgress(isInProgress)

    if (!isInProgress) {
      val progressBar = binding.progressBar

      if (progressBar.visibility == View.VISIBLE) {
        progressBar
          .animate()
          .alpha(0f)
          .setDuration(300L)
          .withEndAction {
            onNonRunningState(state)
          }
          .start()
      } else {
        onNonRunningState(state)
      }
    }
  }

  /**
   * Brings the bar back to full alpha and hides it, undoing any fade. A success shows an
   * accent-tinted check mark and an error shows a red warning with the error message. Null or
   * other states leave the result views unchanged.
   */
  private fun onNonRunningState(state: LoadState<*>?) {
    val progressBar = binding.progressBar
    progressBar.alpha = 1f
    progressBar.isIndeterminate = false
    progressBar.visibility = View.GONE

    if (state is LoadState.Success<*>) {
      setResultIcon(binding, R.drawable.ic_check_mark)

      val accentColor = ThemeUtils.resolveColor(
        this@BackupRestoreProcessActivity,
        android.R.attr.colorAccent
      )

      binding.resultImage.imageTintList = ColorStateList.valueOf(accentColor)

      // After a restore that needs a restart, back and Done both restart the app instead of only
      // closing this screen.
      if (viewModel.needsRestart) {
        backPressedCallback.isEnabled = true

        binding.done.also { done ->
          done.setClickAction { view ->
            restartApp(view.context)
          }
          done.setText(R.string.restart)
        }
      }

      // The text comes from isBackup, not from the intent, so it stays correct after recreation.
      binding.resultText.setText(
        if (isBackup) {
          getString(R.string.backup_success)
        } else {
          getString(R.string.restore_success)
        }
      )
    } else if (state is LoadState.Error) {
      setResultIcon(binding, R.drawable.ic_warn)
      val errorColor = Color.RED

      binding.resultImage.imageTintList = ColorStateList.valueOf(errorColor)
      binding.resultText.text = state.message
    }
  }

  /**
   * Loads the drawable without a theme and replaces the result image content.
   */
  private fun setResultIcon(binding: BackupRestoreProcessBinding, icon: Int) {
    val drawable = ResourcesCompat.getDrawable(
      this.resources,
      icon,
      null
    )

    binding.resultImage.setImageDrawable(
      drawable
    )
  }
}
