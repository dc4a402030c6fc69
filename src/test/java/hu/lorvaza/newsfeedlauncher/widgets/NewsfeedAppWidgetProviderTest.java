/*
 * Creates the clock widget through the AppWidgetManager shadow with weather enabled and cached. It
 * checks the temperature line, the weather text and the live clock, then checks that a new cache
 * plus the provider's update broadcast rewrites the line. The line is read by polling, because the
 * provider fills it after background work.
 */
package hu.lorvaza.newsfeedlauncher.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.currentweather.CurrentWeather;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;
import hu.lorvaza.weather.WeatherApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The clock widget shows the time (a TextClock) and the cached weather; sendUpdateBroadcast
 * brings a newer cached weather into it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsfeedAppWidgetProviderTest {

  private static CurrentWeather weather(String description, double temperature, String place) {
    // Parses a minimal current weather JSON using the client's Gson. Only description, temperature
    // and place vary, and the other fields are fixed.
    return WeatherApi.Companion.getGson().fromJson("{\"coord\":{\"lon\":19.04,\"lat\":47.5},"
        + "\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"" + description + "\",\"icon\":\"01d\"}],"
        + "\"main\":{\"temp\":" + temperature + "},\"dt\":1700000000,\"name\":\"" + place + "\"}", CurrentWeather.class);
  }

  /** The widget's temperature line, once the provider (and its background icon work) has set it. */
  private static String temperatureText(ShadowAppWidgetManager widgets, int id) throws InterruptedException {
    // Up to 250 tries 20 ms apart, about five seconds, idling the main looper before each look.
    for (int i = 0; i < 250; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      TextView temperature = widgets.getViewFor(id).findViewById(R.id.temperature);
      if (temperature != null) return temperature.getText().toString();
      Thread.sleep(20);
    }
    // null means the view never appeared, which the caller's assertEquals reports as a mismatch.
    return null;
  }

  @Test public void updateShowsTimeAndCachedWeather() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppSettings settings = AppSettings.getInstance(app);
    settings.setWeatherEnabled(true);
    settings.setCachedWeather(weather("clear sky", 21.4, "Budapest"));
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    int id = widgets.createWidget(NewsfeedAppWidgetProvider.class, R.layout.widget_clock);

    // The line joins the description, whole degrees with the unit, and the place.
    assertEquals("clear sky, 21 °C in Budapest", temperatureText(widgets, id));
    View view = widgets.getViewFor(id);
    assertFalse(((TextView) view.findViewById(R.id.weather)).getText().toString().isEmpty());
    View clock = view.findViewById(R.id.clock);
    assertTrue(clock instanceof TextClock);
    // The clock is reported visible by hand before its text is checked.
    clock.onVisibilityAggregated(true);
    assertFalse(((TextClock) clock).getText().toString().isEmpty());

    settings.setCachedWeather(weather("light rain", 9.6, "Szeged"));
    // The broadcast brings the new cached value into the widget. Idling the looper delivers it.
    NewsfeedAppWidgetProvider.Companion.sendUpdateBroadcast(app);
    shadowOf(Looper.getMainLooper()).idle();
    // 9.6 becomes 10 here and 21.4 became 21 above, so the temperature is rounded to the nearest
    // degree.
    assertEquals("light rain, 10 °C in Szeged", temperatureText(widgets, id));
  }
}
