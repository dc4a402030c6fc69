/*
 * Lets the user enter a weather API key and checks it with a live request before saving it.
 * Tapping check builds a WeatherApi from the typed key and the URL in AppSettings, then runs a
 * KeyCheckTask on TaskRunner in the background. The task posts its outcome back to the main thread
 * through a weak reference, so the request never keeps the fragment alive. On success the key is
 * stored and WeatherSettingsActivity is asked to navigate to its main screen. On failure an error
 * is shown and the button label is restored, with the checkInProgress flag blocking repeated taps
 * in between.
 */
package hu.lorvaza.newsfeedlauncher.settings.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import hu.lorvaza.newsfeedlauncher.utils.applyBackPadding
import hu.lorvaza.newsfeedlauncher.utils.applyInsets
import hu.lorvaza.weather.WeatherApi
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.TaskRunner
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.WeatherSettingsActivity
import hu.lorvaza.newsfeedlauncher.settings.AppSettings
import java.lang.ref.WeakReference

class WeatherSettingsKeyFragment : Fragment() {
  /**
   * Set when a check starts and cleared on the error path; while it is true, checkButton returns
   * at once, so only one request runs at a time.
   */
  private var checkInProgress: Boolean = false

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    return inflater.inflate(R.layout.settings_weather_setup_api_key, container, false)
  }

  /**
   * Clears the click listeners, whose lambdas capture this fragment, so the destroyed view no
   * longer calls into it.
   */
  override fun onDestroyView() {
    view?.findViewById<ImageView?>(R.id.backButton)?.setOnClickListener(null)
    view?.findViewById<Button?>(R.id.checkButton)?.setOnClickListener(null)
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    view.applyInsets(verticalNavigation = true, consume = false)

    requireView().findViewById<MaterialButton>(R.id.checkButton)
      .setOnClickListener { checkButton() }

    val back = requireView().findViewById<AppCompatImageView>(R.id.backButton)
    back.setOnClickListener { backButton() }
    back.applyBackPadding()

    val context = view.context

    Glide.with(requireView().findViewById<AppCompatImageView>(R.id.logo))
      .load(R.drawable.ic_openweathermap)
      .into(requireView().findViewById<AppCompatImageView>(R.id.logo))

    val notice = requireView().findViewById<AppCompatTextView>(R.id.notice)
    // The notice resource is parsed as HTML in legacy mode, so its markup shows as formatting
    // rather than as raw tags.
    notice.text = HtmlCompat.fromHtml(getText(R.string.weather_notice).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)

    val settings = AppSettings.getInstance(context)
    // Pre-fills the field with the stored key so an existing key can be edited or rechecked.
    requireView().findViewById<TextInputEditText>(R.id.api_key).setText(settings.weatherApiKey)
  }

  private fun backButton() {
    requireActivity().onBackPressed()
  }

  /**
   * The flag test and set run under this fragment's monitor, so two quick taps cannot both start a
   * check.
   */
  @Synchronized
  private fun checkButton() {
    if (checkInProgress) {
      return
    }
    val apiKeyEditText = requireView().findViewById<TextInputEditText>(R.id.api_key)
    val text = apiKeyEditText.text
    // Null or empty input makes no request and only shows the no-key error.
    if (text != null && text.isNotEmpty()) {
      checkInProgress = true
      val apiKey = text.toString()
      val weatherApi = WeatherApi.create(apiKey, "generic", "en", AppSettings.getInstance(requireContext()).weatherApiUrl)
      // If the fragment is collected while the request runs, get() returns null and both callbacks
      // do nothing.
      val ref = WeakReference<WeatherSettingsKeyFragment>(this)
      TaskRunner.execute(KeyCheckTask(weatherApi, ref, apiKey))
      // The label stays "in progress" until the error path sets it back.
      requireView().findViewById<MaterialButton>(R.id.checkButton).setText(R.string.check_in_progress)
    } else {
      requireView().findViewById<AppCompatTextView>(R.id.errorMessageTextView)
        .setText(R.string.weather_check_error_no_key)
    }
  }

  /**
   * Runs on the main thread after a successful request, so a key is stored only once it has
   * worked. If the host is not a WeatherSettingsActivity, nothing is saved.
   */
  private fun onWeatherCheckResultOK(apiKey: String) {
    val settingsActivity = activity as? WeatherSettingsActivity
    if (settingsActivity != null) {
      AppSettings.getInstance(settingsActivity).weatherApiKey = apiKey
      // A failed navigation is only printed, so it cannot crash the app after the key is already
      // saved.
      try {
        settingsActivity.navigateToMain(true)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  private fun onWeatherCheckResultError() {
    // Reset before the view check, so the flag is cleared even when the view is already gone.
    checkInProgress = false
    // The task can finish after onDestroyView; in that case there are no views to update.
    if (view == null) return
    requireView().findViewById<AppCompatTextView>(R.id.errorMessageTextView)
      .setText(R.string.weather_check_error)
    requireView().findViewById<MaterialButton>(R.id.checkButton).setText(R.string.check)
  }

  // Validates the key with a sample request, then reports the result on the main thread.
  private class KeyCheckTask(
    private val api: WeatherApi,
    private val weakReference: WeakReference<WeatherSettingsKeyFragment>,
    private val key: String
  ) : () -> Unit {
    /**
     * Any Throwable from fetchWeather, whether a network failure or a rejected key, is reported as
     * a failed check.
     */
    override fun invoke() {
      try {
        api.fetchWeather("Budapest")
        // Both outcomes are posted to the main thread because they touch views and settings.
        TaskRunner.executeOnMain {
          weakReference.get()?.onWeatherCheckResultOK(key)
        }
      } catch (error: Throwable) {
        TaskRunner.executeOnMain {
          weakReference.get()?.onWeatherCheckResultError()
        }
      }
    }
  }
}
