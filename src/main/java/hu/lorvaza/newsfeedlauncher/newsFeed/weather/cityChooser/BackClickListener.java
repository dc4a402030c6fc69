/*
 * Routes taps on the city chooser's back button to CityChooserActivity.onBackClick. The
 * ButterKnife debouncing base class drops a second click that arrives right after the first.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * The back button's click handler of {@link CityChooserActivity_ViewBinding}: calls the
 * activity's onBackClick.
 */
final class BackClickListener extends DebouncingOnClickListener {
  private final CityChooserActivity target;

  BackClickListener(CityChooserActivity_ViewBinding binding, CityChooserActivity target) {
    this.target = target;
  }

  @Override
  public void doClick(View view) {
    target.onBackClick();
  }
}
