/*
 * Checks the photo theme's home page against a local weather service stub started with a fixed
 * clock before each test and stopped after. `start` opens the main activity and waits for loads
 * with `Launch.settle`. `makeCurrent` stores a new location, makes it current and waits for its
 * weather to be reloaded. The tests read the current conditions and the daily and hourly panels,
 * the pager's indicator and log, the share intent, missing and failed data, and unit settings.
 */
package com.belronor.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.weather.ui.WSIMasterActivity;
import com.belronor.wxlib.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import stubserver.WeatherServer;

/**
 * The home page of the photo theme: the weather of the current location from the weather service,
 * in three panels to swipe through, and its share button.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /** A Thursday, 9:20 in the morning in Atlanta. */
    private static final Clock THURSDAY = Clock.fixed(Instant.parse("2026-12-17T14:20:00Z"), ZoneOffset.UTC);

    /**
     * Reassigned when a test restarts the service, so `stopServices` always stops the instance
     * running last.
     */
    private WeatherServer server;

    @Before
    public void startServices() throws Exception {
        server = Launch.startWeatherService(THURSDAY);
    }

    @After
    public void stopServices() {
        server.stop();
    }

    private static WSIMasterActivity start() throws InterruptedException {
        WSIMasterActivity activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
        Launch.settle();
        return activity;
    }

    private static String text(View root, int id) {
        // Throws `ClassCastException` if the id is not a TextView, and a NullPointerException if
        // no such view exists.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the panel first, because each panel uses the same child ids.
     */
    private static String panel(View root, int panel, int id) {
        return text(root.findViewById(panel), id);
    }

    /** The middle of the longest run of lit pixels across the indicator: its filled circle. */
    private static int filledCircle(View indicator) {
        // Draws the indicator into a bitmap and scans its middle row for opaque white pixels
        // (`0xFFFFFFFF`); any other color resets the run.
        Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(drawn));
        int best = 0;
        int bestEnd = 0;
        int run = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            run = drawn.getPixel(x, drawn.getHeight() / 2) == 0xFFFFFFFF ? run + 1 : 0;
            // Strict `>` keeps the first of equally long runs. Example: white at x = 10..19 gives
            // best 10 and bestEnd 19, so the method returns 19 - 5 = 14. With no white pixel it
            // returns 0.
            if (run > best) {
                best = run;
                bestEnd = x;
            }
        }
        return bestEnd - best / 2;
    }

    private static void makeCurrent(String name, double latitude, double longitude) throws InterruptedException {
        WSIAppLocationsSettings locations = WSIApp.from(RuntimeEnvironment.getApplication()).getSettingsManager()
                .getSettings(WSIAppLocationsSettings.class);
        WSILocation location = new WSILocation(name, latitude, longitude);
        // The location is added as stationary before it is made current.
        locations.addStationaryLocation(location);
        locations.setStationaryLocationAsCurrent(location);
        // Waits until the new location's weather has been fetched and shown.
        Launch.settle();
    }

    @Test
    public void homeShowsTheWeatherOfTheCurrentLocationAndSharesIt() throws Exception {
        WSIMasterActivity activity = start();
        View home = activity.findViewById(R.id.home_photo_holder);
        assertEquals("72°F", text(home, R.id.cur_temp));
        assertEquals("Partly Cloudy", text(home, R.id.cur_cond));
        assertEquals("80%", text(home, R.id.cur_cond_humidity));
        assertEquals("60°F", text(home, R.id.cur_cond_dew_point));
        assertEquals("NE 20 mph", text(home, R.id.cur_cond_wind));
        assertEquals("70°F", text(home, R.id.cur_cond_feels_like));
        assertEquals("Thursday", panel(home, R.id.photo_weather_bar_daily_current_day, R.id.panel_title));
        assertEquals("74° / 56°", panel(home, R.id.photo_weather_bar_daily_current_day, R.id.panel_temperature));
        assertEquals("Friday", panel(home, R.id.photo_weather_bar_daily_next_day, R.id.panel_title));
        assertEquals("Rain", panel(home, R.id.photo_weather_bar_daily_next_day, R.id.panel_condition));
        assertEquals("9:00 AM", panel(home, R.id.photo_weather_bar_hourly_current_hour, R.id.panel_title));
        assertEquals("73°", panel(home, R.id.photo_weather_bar_hourly_current_hour, R.id.panel_temperature));
        // The hourly titles step by one hour: the first slot is 9:00 AM at the fixed clock's local
        // time of 9:20, and the next is 10:00 AM.
        assertEquals("10:00 AM", panel(home, R.id.photo_weather_bar_hourly_next_hour, R.id.panel_title));

        // a swipe to the daily panel moves the indicator's filled circle right
        View indicator = activity.findViewById(R.id.photo_view_page_indicator);
        int first = filledCircle(indicator);
        // Clears the log so that only the swipe's panel-view event is counted.
        ShadowLog.clear();
        ((ViewPager) activity.findViewById(R.id.photo_view_pager)).setCurrentItem(1);
        Launch.settle();
        assertTrue(filledCircle(indicator) > first);
        // the page logged is the page shown
        List<String> pages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(" by PANEL_VIEW")) {
                pages.add(item.msg);
            }
        }
        // Exactly one panel-view event: the page change is logged once.
        assertEquals(1, pages.size());
        assertTrue(pages.get(0), pages.get(0).contains("page DAILY"));

        activity.findViewById(R.id.share_button).performClick();
        Launch.settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, which carries the PNG picture as its stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        View content = activity.getRootView().getRootViewContentWithoutAdvertising();
        Bitmap png = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(picture));
        // The shared picture must be the same size as the root content without the advertising
        // area.
        assertEquals(content.getWidth(), png.getWidth());
        assertEquals(content.getHeight(), png.getHeight());
    }

    @Test
    public void theWeatherFollowsTheCurrentLocationAndShowsWhatIsMissing() throws Exception {
        WSIMasterActivity activity = start();
        View home = activity.findViewById(R.id.home_photo_holder);
        makeCurrent("Anchorage, AK", 61.2, -149.9);
        assertEquals("24°F", text(home, R.id.cur_temp));
        // Values missing from the service's reply are shown as "-".
        assertEquals("-", text(home, R.id.cur_cond_humidity));
        assertEquals("-", text(home, R.id.cur_cond_dew_point));
        makeCurrent("Cairo", 30.0, 31.2);
        // A zero wind speed is shown as "Calm".
        assertEquals("Calm", text(home, R.id.cur_cond_wind));
        // no weather text: the sky's is shown
        makeCurrent("Phoenix, AZ", 33.4, -112.1);
        assertEquals("91°F", text(home, R.id.cur_temp));
        // With no weather text in the reply, the sky condition is shown.
        assertEquals("Overcast", text(home, R.id.cur_cond));
    }

    @Test
    public void aFailingServiceLeavesTheScreenBlankUntilALaterLoad() throws Exception {
        // Stops the service before the first load, so every field stays empty.
        server.stop();
        WSIMasterActivity activity = start();
        View home = activity.findViewById(R.id.home_photo_holder);
        assertEquals("", text(home, R.id.cur_temp));
        assertEquals("", panel(home, R.id.photo_weather_bar_daily_current_day, R.id.panel_title));
        // Reassigns the field so the `@After` method stops this new server.
        server = Launch.startWeatherService(THURSDAY);
        makeCurrent("Wichita, KS", 37.7, -97.3);
        // The next location change loads normally once the service is back.
        assertEquals("64°F", text(home, R.id.cur_temp));
    }

    @Test
    public void valuesTakeTheUnitsOfTheSettings() throws Exception {
        // Writes the unit settings before the activity starts, so the first load already uses
        // them.
        Launch.settingsFile(WSIMapMeasurementUnitsSettings.class)
                .put("measurementUnits", new JSONObject("{\"temperature\":\"CELSIUS\",\"speed\":\"KILOMETERS_PER_HOUR\"}"));
        View home = start().findViewById(R.id.home_photo_holder);
        // 72°F converts to (72 - 32) × 5/9 ≈ 22.2, shown as 22°C; 20 mph × 1.609 ≈ 32.2, shown as
        // 32 km/h.
        assertEquals("22°C", text(home, R.id.cur_temp));
        assertEquals("NE 32 km/h", text(home, R.id.cur_cond_wind));
    }
}
