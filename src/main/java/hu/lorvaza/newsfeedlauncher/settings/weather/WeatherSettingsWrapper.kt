/*
 * Hosts the weather settings in a screen with a motion-layout action bar and a back button. When
 * the view is created, it sets the colorPrimary background and insets, links the large and small
 * titles to the motion layout, and sets both titles. It then places a WeatherSettingsFragment in
 * the container through the child fragment manager. On tablets with a light theme, it loads a
 * scene with collapsing disabled and shows only the small title.
 */
package hu.lorvaza.newsfeedlauncher.settings.weather

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import hu.lorvaza.newsfeedlauncher.theme.ThemeUtils
import hu.lorvaza.newsfeedlauncher.utils.applyBackPadding
import hu.lorvaza.newsfeedlauncher.utils.applyInsets
import hu.lorvaza.newsfeedlauncher.AppFeatures.DisplayUtils
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication
import hu.lorvaza.newsfeedlauncher.R
import hu.lorvaza.newsfeedlauncher.transitions.TitleTransitionListener
import hu.lorvaza.newsfeedlauncher.layouts.BugLessMotionLayout

class WeatherSettingsWrapper : Fragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    return inflater.inflate(R.layout.actionbar_layout_motion, container, false)
  }

  /**
   * Removes the back listener, whose lambda captures this fragment, so the destroyed view does not
   * keep calling into it.
   */
  override fun onDestroyView() {
    view?.findViewById<AppCompatImageView?>(R.id.backButton)?.setOnClickListener(null)
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val context = view.context
    view.background = ColorDrawable(ThemeUtils.resolveColor(context, R.attr.colorPrimary))
    view.findViewById<View?>(R.id.actionbar_motion_layout)?.applyInsets(verticalNavigation = true, consume = false)

    val root = requireView()
    val header = root.findViewById<ConstraintLayout>(R.id.headerLayout)

    val mainMotionLayout = root.findViewById<BugLessMotionLayout>(R.id.actionbar_motion_layout)
    val toolTitleView = header.findViewById<View>(R.id.actionBarTitle)
    val toolSmallTitleView = header.findViewById<View>(R.id.actionBarTitleSmall)
    // Links the large and small title views from the header to the motion layout's transitions.
    mainMotionLayout.setTransitionListener(
      TitleTransitionListener(
        titleLarge = toolTitleView,
        titleSmall = toolSmallTitleView
      )
    )

    val back: AppCompatImageView = requireView().findViewById(R.id.backButton)
    back.setOnClickListener { backButton() }
    back.applyBackPadding()

    updateTitle()

    // The child manager ties the inner fragment to this wrapper. After recreation, the tagged
    // instance is found and reused instead of adding a second one.
    val fragmentManager = childFragmentManager

    (fragmentManager.findFragmentByTag(WEATHER_SETTINGS_FRAGMENT_TAG) ?: WeatherSettingsFragment()).also { fragment ->
      val transaction = fragmentManager.beginTransaction()
      // Replacing under the same tag leaves exactly one settings fragment in the container.
      transaction.replace(R.id.container, fragment, WEATHER_SETTINGS_FRAGMENT_TAG)
      transaction.commit()
    }

    val isDarkTheme = NewsFeedApplication.isDarkTheme()
    // Tablets in a light theme keep the header fixed: a scene that disables collapsing is loaded
    // instead of using the transition listener.
    if (DisplayUtils.isTablet(resources) && !isDarkTheme) {
      val motionLayout = requireView().findViewById<BugLessMotionLayout>(R.id.actionbar_motion_layout)
      motionLayout.loadLayoutDescription(R.xml.actionbar_scene_collapsed_disabled)

      // Hides the large title and shows the small one, matching the fixed collapsed header.
      requireView().findViewById<AppCompatTextView>(R.id.actionBarTitle).alpha = 0f
      requireView().findViewById<AppCompatTextView>(R.id.actionBarTitleSmall).alpha = 1f
    } else {
      // In every other case, the listener is set again with title views looked up from the root
      // rather than from the header.
      requireView().findViewById<BugLessMotionLayout>(R.id.actionbar_motion_layout)
        .setTransitionListener(
          TitleTransitionListener(
            titleLarge = requireView().findViewById(R.id.actionBarTitle),
            titleSmall = requireView().findViewById(R.id.actionBarTitleSmall)
          )
        )
    }
  }

  /**
   * Hands off to the activity's back handling, the same as the system back action.
   */
  fun backButton() {
    requireActivity().onBackPressed()
  }

  private fun updateTitle() {
    // Both title views get the same text, so it appears whether the header is expanded or
    // collapsed.
    requireView().findViewById<AppCompatTextView?>(R.id.actionBarTitle)?.setText(R.string.weather)
    requireView().findViewById<AppCompatTextView?>(R.id.actionBarTitleSmall)?.setText(R.string.weather)
  }

  companion object {
    /**
     * Tag used to find the existing child settings fragment after recreation.
     */
    private const val WEATHER_SETTINGS_FRAGMENT_TAG = "W_SETTINGS_FRAGMENT"
  }
}
