/*
 * Checks the map page and the alert map against a product server run on the same fixed clock as
 * the test, so frame times can be computed exactly. The server is started before each test and
 * stopped after it. Each test builds the activity, navigates there through the menu, and settles.
 * The helper run moves the main looper's clock with no real waiting. It is used to drive the play
 * loop and to sample the seek bar, while settle is used wherever a server answer is needed. Layer
 * choices are read from the settings manager for each map's mode, and the past/future choice is
 * read from shared preferences.
 */
package com.belronor.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.ui.WSIMasterActivity;
import com.belronor.wxlib.map.settings.geodata.GeoOverlay;
import com.belronor.wxlib.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.wxlib.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import stubserver.ProductServer;

/**
 * The map page and the alert map over the stand-in product service, from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * Five minutes in milliseconds, the spacing between the frames checked below.
     */
    private static final long STEP = 300_000L;

    /**
     * A fixed clock, so the server and the expected times in the test agree on "now".
     */
    private final Clock clock = Clock.fixed(Instant.now(), ZoneOffset.UTC);
    /**
     * Rounds the clock down to a whole step. For example, 1,000,123,456 ms divided by 300,000
     * gives 3333, and 3333 × 300,000 = 999,900,000.
     */
    private final long latest = clock.millis() / STEP * STEP;
    private ProductServer server;

    @Before
    public void startServices() throws Exception {
        // The server gets the same clock, so its newest frame lines up with latest.
        server = Launch.startProductService(clock);
    }

    @After
    public void stopServices() {
        server.stop();
    }

    private static WSIMasterActivity open(DestinationEndPoint destination) throws InterruptedException {
        WSIMasterActivity activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
        activity.getNavigator().navigateTo(destination, null, Navigator.NavigationAction.CLICK_VIA_MENU);
        Launch.settle();
        return activity;
    }

    private static void run(long millis) {
        // Moves the main looper's clock and runs the tasks that fall due, without sleeping. This
        // is unlike Launch.settle, which sleeps in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static WSIMapRasterLayerOverlaySettings layers(int settingsMode) {
        // In these tests mode 0 is read for the map page and mode 1 for the alert map.
        return WSIApp.from(RuntimeEnvironment.getApplication()).getSettingsManager()
                .getMapSettings(WSIMapRasterLayerOverlaySettings.class, settingsMode);
    }

    private static String pastFuture() {
        // Returns null until a past/future choice has been stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("map_screen_0", Context.MODE_PRIVATE)
                .getString("PastFuture", null);
    }

    /** The seek bar's positions while the map runs for a while. */
    private static Set<Integer> positions(SeekBar seekBar) {
        // Samples the bar every 500 ms for six seconds in all. One distinct value means the loop
        // stood still, and more than one means it played.
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            run(500);
            seen.add(seekBar.getProgress());
        }
        return seen;
    }

    @Test
    public void mapPageLoopsSeeksAndSwitchesLayers() throws Exception {
        WSIMasterActivity activity = open(DestinationEndPoint.MAP);
        SeekBar seekBar = activity.findViewById(R.id.weather_seekbar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // the newest frame, now, is shown
        assertEquals(100, seekBar.getProgress());

        // moving the bar shows the frame's time, in the current location's (Atlanta's) zone
        seekBar.setProgress(0);
        SimpleDateFormat format = new SimpleDateFormat("EEE h:mm a", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        assertEquals(format.format(latest - 2 * STEP), ((TextView) activity.findViewById(R.id.txt_popup)).getText().toString());

        // play runs the frames, pause stops them
        activity.findViewById(R.id.play_pause_switcher).performClick();
        assertTrue(positions(seekBar).size() > 1);
        activity.findViewById(R.id.play_pause_switcher).performClick();
        // Lets any frame step that was already posted run before sampling, so a step left over
        // from playing is not counted.
        run(500);
        assertEquals(1, positions(seekBar).size());

        // past, future, both, and the choice is kept
        activity.findViewById(R.id.past_future_btn).performClick();
        // The first click stores FUTURE and the second stores PAST_FUTURE, which shows the choice
        // cycles and is kept in preferences.
        assertEquals("FUTURE", pastFuture());
        activity.findViewById(R.id.past_future_btn).performClick();
        assertEquals("PAST_FUTURE", pastFuture());

        // the settings button opens the layer and map tabs; a layer chosen there is shown
        activity.findViewById(R.id.layer_button).performClick();
        run(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layer_selector_container).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.map_layer_tabs);
        assertEquals("Maps", tabs.getTabAt(1).getText().toString());
        ViewPager pages = activity.findViewById(R.id.layer_view_pager);
        ViewGroup layerRows = (ViewGroup) pages.getChildAt(0);
        // The second row on the first tab page picks the radarNow layer, which has no time bar.
        layerRows.getChildAt(1).performClick();
        Launch.settle();
        assertEquals("radarNow", layers(0).getCurrentLayer().getId());
        // a layer that does not loop has no time bar
        assertEquals(View.GONE, seekBar.getVisibility());
        // A second click on the settings button closes the selector again, so the quick picks can
        // be reached.
        activity.findViewById(R.id.layer_button).performClick();
        run(1000);

        // a quick pick brings the radar back
        ViewGroup quickPicks = activity.findViewById(R.id.qp_view);
        quickPicks.getChildAt(0).performClick();
        Launch.settle();
        assertEquals("radar", layers(0).getCurrentLayer().getId());
        assertEquals(View.VISIBLE, seekBar.getVisibility());

        // full screen hides the location bar and the top bar
        activity.findViewById(R.id.full_screen_button).performClick();
        run(500);
        assertEquals(View.GONE, activity.findViewById(R.id.location_bar_holder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.application_root_view_top_holder).getVisibility());
    }

    @Test
    public void alertMapFromTheDrawerLoopsWithLightningOn() throws Exception {
        WSIMasterActivity activity = open(DestinationEndPoint.HOME);
        // Opens the drawer. drawFrames runs its opening animation so that the rows are in place
        // before a row is clicked.
        activity.findViewById(R.id.application_root_view_settings_button).performClick();
        Launch.drawFrames(activity);
        RecyclerView drawer = activity.findViewById(R.id.application_root_view_drawer_list);
        // Drawer row 2 leads to the alert map.
        Launch.drawerRow(drawer, 2).findViewById(R.id.drawer_content_holder).performClick();
        Launch.drawFrames(activity);
        Launch.settle();
        assertEquals(DestinationEndPoint.ALERT_MAP, activity.getNavigator().getCurrentDestination());
        // Mode 1 holds the alert map's own overlays, where lightning is expected to be on.
        WSIMapGeoDataOverlaySettings overlays = WSIApp.from(activity).getSettingsManager()
                .getMapSettings(WSIMapGeoDataOverlaySettings.class, 1);
        GeoOverlay lightning = overlays.getGeoOverlay("lightning");
        assertTrue(overlays.isGeoOverlayEnabled(lightning));
        assertEquals(View.GONE, activity.findViewById(R.id.application_root_view_top_holder).getVisibility());

        SeekBar seekBar = activity.findViewById(R.id.weather_seekbar);
        // the popup shows the time sought
        seekBar.setProgress(0);
        SimpleDateFormat format = new SimpleDateFormat("EEE h:mm a", Locale.getDefault());
        // No time zone is set here, so the format uses the default zone.
        assertEquals(format.format(latest - 2 * STEP), ((TextView) activity.findViewById(R.id.txt_popup)).getText().toString());
        activity.findViewById(R.id.play_pause_switcher).performClick();
        assertTrue(positions(seekBar).size() > 1);
        // the page's own choices are not the alert map's
        assertNotEquals(layers(0), layers(1));
    }

    @Test
    public void theMapPagePlaysAMutedVideoAdWhenItsPageAsksForOne() throws Exception {
        // the settings file's MAP page asks for a muted video ad, from an address
        JSONObject settings = Launch.settingsFile(WSIAppUiSettings.class);
        settings.getJSONObject("advertising").put("videoAdsURL", "http://localhost/video-ad");
        settings.getJSONObject("ui").getJSONArray("pages").getJSONObject(1).put("videoAd", 1);

        // Clears earlier log entries so that only messages from this activity are searched.
        ShadowLog.clear();
        WSIMasterActivity activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
        activity.getNavigator().navigateTo(DestinationEndPoint.MAP, null, Navigator.NavigationAction.CLICK_VIA_MENU);
        // A single idle with no settle: the log line is expected without waiting for the server.
        shadowOf(Looper.getMainLooper()).idle();
        boolean asked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            asked |= item.msg.contains("video ad http://localhost/video-ad at volume 0");
        }
        assertTrue(asked);
    }

    @Test
    public void nowStopsTheLoopAndAChoiceALayerCannotShowFallsBack() throws Exception {
        WSIMasterActivity activity = open(DestinationEndPoint.MAP);
        SeekBar seekBar = activity.findViewById(R.id.weather_seekbar);
        activity.findViewById(R.id.play_pause_switcher).performClick();
        run(1500);
        activity.findViewById(R.id.now_label).performClick();
        Launch.settle();
        // After "now" the bar stays on one position, the newest frame.
        assertEquals(1, positions(seekBar).size());
        assertEquals(100, seekBar.getProgress());

        // the future is asked for, but "radar now" has none: the past is shown, the wish is kept
        activity.findViewById(R.id.past_future_btn).performClick();
        // Sets the layer directly in the settings, with no UI, while FUTURE is stored.
        layers(0).setCurrentMapLayer(layers(0).getLayer("radarNow"));
        Launch.settle();
        assertEquals("FUTURE", pastFuture());
        View button = activity.findViewById(R.id.past_future_btn);
        // Compares the resource ids the drawables were made from, which shows the button displays
        // the past icon while FUTURE stays stored.
        assertEquals(shadowOf(activity.getResources().getDrawable(R.drawable.loop_past)).getCreatedFromResId(),
                shadowOf(button.getBackground()).getCreatedFromResId());
    }
}
