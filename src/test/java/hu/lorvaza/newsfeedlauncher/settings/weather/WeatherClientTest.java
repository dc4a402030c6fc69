/*
 * Runs the weather code against a local HTTP server that is started before each test and stopped
 * after it. The server's base URL is stored as the weather API URL setting. One test drives the
 * key screen through an empty, a refused and an accepted key. One calls WeatherApi directly and
 * checks the mapped current weather, forecast and key error. One syncs weather and reads it from
 * the news page header.
 */
package hu.lorvaza.newsfeedlauncher.settings.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputEditText;

import hu.lorvaza.newsfeedlauncher.Main;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.WeatherSync;
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.cityChooser.CityData;
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.WeatherSettingsActivity;
import hu.lorvaza.newsfeedlauncher.newsFeed.weather.openweather.models.currentweather.CurrentWeather;
import hu.lorvaza.newsfeedlauncher.settings.AppSettings;
import hu.lorvaza.stubs.OpenWeatherStub;
import hu.lorvaza.weather.InvalidApiKeyError;
import hu.lorvaza.weather.WeatherApi;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The weather API key check of the weather settings (WeatherSettingsKeyFragment) and the current
 * weather fetch of the weather client (WeatherApi), against the OpenWeatherMap stand-in
 * (stubs/java/hu/lorvaza/stubs/OpenWeatherStub) on 127.0.0.1, which the client reaches through the
 * "weather_api_url" setting.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherClientTest {
    /**
     * The key the local server accepts; other keys are refused.
     */
    private static final String KNOWN_KEY = "stub-key-1";

    private OpenWeatherStub stub;
    private AppSettings settings;

    @Before
    public void startStub() throws Exception {
        stub = new OpenWeatherStub().start();
        settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        // Setting this before any test code runs sends every request in the test to the local
        // server.
        settings.setWeatherApiUrl(stub.baseUrl());
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    @Test
    public void keyCheckStoresOnlyAKeyTheServiceAccepts() {
        ActivityController<WeatherSettingsActivity> controller =
                Robolectric.buildActivity(WeatherSettingsActivity.class).setup();
        WeatherSettingsActivity activity = controller.get();
        // Without a key the key entry is shown.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("W_KEY_FRAGMENT"));
        TextInputEditText keyField = activity.findViewById(R.id.api_key);
        TextView error = activity.findViewById(R.id.errorMessageTextView);

        // An empty field asks for a key and sends nothing.
        activity.findViewById(R.id.checkButton).performClick();
        // The empty-field error is checked at once, with no waitFor.
        assertEquals(activity.getString(R.string.weather_check_error_no_key), error.getText().toString());

        // A key the service does not know (401) is refused and not stored.
        keyField.setText("not-a-key");
        activity.findViewById(R.id.checkButton).performClick();
        // The check answers from the background, so waitFor idles the looper until the refusal
        // text is shown.
        waitFor(() -> activity.getString(R.string.weather_check_error).contentEquals(error.getText()));
        assertNull(settings.getWeatherApiKey());
        // After the refused check the button shows its idle label again.
        assertEquals(activity.getString(R.string.check), ((TextView) activity.findViewById(R.id.checkButton)).getText().toString());

        // A known key is stored and the weather settings screen follows.
        keyField.setText(KNOWN_KEY);
        activity.findViewById(R.id.checkButton).performClick();
        waitFor(() -> KNOWN_KEY.equals(settings.getWeatherApiKey()));
        // The key can be stored before the fragment swap is done, so the looper is idled once more
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("W_MAIN_FRAGMENT");
        assertNotNull(main);
        assertTrue(main instanceof WeatherSettingsWrapper);
        // Takes the activity through the rest of its lifecycle once the checks are done.
        controller.pause().stop().destroy();
    }

    @Test
    public void currentWeatherIsFetchedAndMapped() throws Exception {
        // The arguments are the key, units, language and base URL, and the URL is the local
        // server's.
        WeatherApi api = WeatherApi.create(KNOWN_KEY, "metric", "en", settings.getWeatherApiUrl());

        CurrentWeather byName = api.fetchWeather("Budapest");
        assertEquals("Budapest", byName.getName());
        assertEquals(1, byName.getWeather().size());
        // The weather entry is read by WeatherJsonAdapter.
        assertEquals(802, byName.getWeather().get(0).getId());
        assertEquals("Clouds", byName.getWeather().get(0).getMain());
        assertEquals("Scattered clouds", byName.getWeather().get(0).getCapitalizedDescription());
        // Only the first two characters of the icon code are checked.
        assertTrue(byName.getWeather().get(0).getIcon().startsWith("03"));
        assertNotNull(byName.getMain());
        long now = System.currentTimeMillis();
        // getDtMillis must be within 60 seconds of the system clock, so the reported time is
        // recent and converted to milliseconds.
        assertTrue(Math.abs(byName.getDtMillis() - now) < 60_000L);

        // By coordinates the nearest city of the service answers.
        CurrentWeather byLocation = api.fetchWeather(48.15, 16.4);
        assertEquals("Vienna", byLocation.getName());
        assertEquals("light rain", byLocation.getWeather().get(0).getDescription());

        // The 3-hour forecast of the same place.
        assertEquals(40, api.fetchForecast(48.15, 16.4).getList().size());

        // An unknown key is an InvalidApiKeyError.
        try {
            // A client built with an unknown key must throw InvalidApiKeyError instead of
            // returning data.
            WeatherApi.create("not-a-key", "metric", "en", settings.getWeatherApiUrl()).fetchWeather("Budapest");
            fail("the stand-in accepted an unknown key");
        } catch (InvalidApiKeyError expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }

    @Test
    public void syncedWeatherShowsInTheNewsPageHeader() throws Exception {
        hu.lorvaza.newsfeedlauncher.TestViewModels.resetFactory();
        settings.setWeatherApiKey(KNOWN_KEY);
        settings.setCityData(new CityData("Vienna", new CityData.Location(48.2085, 16.3721)));
        settings.setWeatherEnabled(true);
        settings.setForecastEnabled(true);
        settings.setOpenWeatherUnits("metric");
        // The sync runs on its own thread and is joined. The settings above are in place before it
        // starts, and its results are stored before Main is built.
        Thread sync = new Thread(() -> WeatherSync.sync(RuntimeEnvironment.getApplication()));
        sync.start();
        sync.join();

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false);
        // Idling lets the page switch and list binding finish, so the header's view holder exists
        // at position 0.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView news = main.findViewById(R.id.news_feed);
        String header = ((TextView) news.findViewHolderForAdapterPosition(0).itemView).getText().toString();
        assertTrue(header, header.contains("light rain, ") && header.contains(" °C in Vienna\n"));
        // (?s) lets .* span line breaks. The pattern then needs a line that starts with an hh:mm
        // time, a space and a whole, possibly negative, temperature with a degree sign.
        assertTrue(header, header.matches("(?s).*\\n\\d\\d:\\d\\d -?\\d+°.*"));
    }

    /** Runs the main looper until the background check has answered. */
    private static void waitFor(BooleanSupplier condition) {
        // Sets a ten-second limit. Each pass idles the looper first, so callbacks posted by the
        // background work run before the condition is tested.
        long deadline = System.currentTimeMillis() + 10_000L;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interruption the flag is restored and the method returns without failing.
                return;
            }
        }
        // Reached only when the condition stayed false for all ten seconds.
        fail("timed out");
    }
}
