/*
 * Drives WSIMasterActivity through the location screens, with a local location server answering
 * searches and place names. Before each test the server is started and its address stored, and
 * only then is the activity built, so the app finds the address when it starts. After each click
 * or navigation, Launch.settle gives the server's answers time to arrive before anything is
 * checked. The checks read both the screen and WSIAppLocationsSettings. In these tests that list
 * starts with two saved places, so a newly added place lands at index 2, and in the manage list
 * stationary index i sits at row i+1, below the device's row.
 */
package com.belronor.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.ui.WSIMasterActivity;
import com.belronor.mapsdk.map.WSIMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.LocationServer;

/**
 * Searching, naming, pinpointing and managing locations, and the location menu, from the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LocationScreensTest {
    private LocationServer server;
    private WSIMasterActivity activity;

    @Before
    public void start() throws Exception {
        // Started before the activity is built, so the server's address is already stored when the
        // app first starts.
        server = Launch.startLocationService();
        activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
        Launch.settle();
    }

    @After
    public void stopServices() {
        // Stops the server after every test, including tests that already stopped it part way.
        server.stop();
    }

    /**
     * Fetched again on each call from the app's settings manager, so each check sees the settings
     * as they are at that moment.
     */
    private static WSIAppLocationsSettings locations() {
        return WSIApp.from(RuntimeEnvironment.getApplication()).getSettingsManager().getSettings(WSIAppLocationsSettings.class);
    }

    /**
     * Turns locations into their short descriptions, so a whole order can be compared as one
     * string through List.toString, for example "[Atlanta, GA, Wichita, KS]".
     */
    private static List<String> names(List<WSILocation> locations) {
        List<String> names = new ArrayList<>();
        for (WSILocation location : locations) {
            names.add(location.getShortDescription());
        }
        return names;
    }

    /**
     * Uses OPEN_VIA_PAGE, then settles so the new screen's requests are answered before the test
     * reads it.
     */
    private void go(DestinationEndPoint destination, Bundle arguments) throws InterruptedException {
        activity.getNavigator().navigateTo(destination, arguments, Navigator.NavigationAction.OPEN_VIA_PAGE);
        Launch.settle();
    }

    /**
     * Reads only the rows the RecyclerView has attached, which means only those laid out. Each row
     * is cast to TextView, so a result row must be a plain TextView.
     */
    private List<String> results() {
        RecyclerView list = activity.findViewById(R.id.new_location_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return shown;
    }

    private void search(String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.location_search_box)).setText(text);
        // Moves the main looper's clock on by two seconds so that work the search box posts with a
        // delay runs. The settle that follows waits for the server's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Launch.settle();
    }

    private RecyclerView openMenu() throws InterruptedException {
        // The menu is a DialogFragment tagged "LocationMenuDialog", so its list is found in the
        // dialog's window, not in the activity's views.
        activity.findViewById(R.id.current_location_btn).performClick();
        Launch.settle();
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag("LocationMenuDialog");
        return ((DialogFragment) menu).getDialog().findViewById(R.id.locations_list);
    }

    private RecyclerView manageList() {
        return activity.findViewById(R.id.locations_list);
    }

    @Test
    public void searchFindsLondonAndItsNicknameIsSavedWithIt() throws Exception {
        // The add button is a sibling of the menu's list, so it is found through the list's
        // parent.
        RecyclerView menu = openMenu();
        ((View) menu.getParent()).findViewById(R.id.btn_add_location).performClick();
        Launch.settle();
        assertEquals(DestinationEndPoint.LOCATION_SEARCH, activity.getNavigator().getCurrentDestination());
        search("lon");
        assertEquals("London", results().get(0));
        ((RecyclerView) activity.findViewById(R.id.new_location_list)).getChildAt(0).performClick();
        Launch.settle();
        assertEquals(DestinationEndPoint.LOCATION_NICKNAME, activity.getNavigator().getCurrentDestination());
        ((EditText) activity.findViewById(R.id.location_nickname_edit_field)).setText("The Smoke");
        activity.onBackPressed();
        Launch.settle();
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
        // Index 2 because the two saved places stay ahead of the new one.
        assertEquals("The Smoke", locations().getStationaryLocations().get(2).getShortDescription());
    }

    @Test
    public void theNicknameScreenTakesThePlaceWhereTheMapStops() throws Exception {
        WSILocation home = new WSILocation("Home", 37.69, -97.34);
        // Home is added both as a saved place and as an alert place, so the test can check that
        // the alert follows the moved location.
        locations().addStationaryLocation(home);
        locations().addAlertLocation(home);
        Bundle arguments = new Bundle();
        arguments.putParcelable("location_key", home);
        go(DestinationEndPoint.LOCATION_NICKNAME, arguments);
        // the map is dragged west, and the finger lifts
        WSIMapView map = (WSIMapView) ((ViewGroup) activity.findViewById(R.id.location_nickname_map_holder)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // All three events keep y at 100 and move x from 100 to 300. Dragging the map's content to
        // the right moves its centre west and leaves the latitude as it was.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 300, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 300, 100, 0));
        Launch.settle();
        // Two settles give about four seconds for the map to stop and for the server to name the
        // new centre.
        Launch.settle();
        // the service names the place, and the location moves there as the screen closes
        assertEquals("Wichita, KS", ((TextView) activity.findViewById(R.id.location_nickname_city)).getText().toString());
        ((EditText) activity.findViewById(R.id.location_nickname_edit_field)).setText("My home");
        activity.onBackPressed();
        Launch.settle();
        // The moved location takes Home's place at index 2, which is why Home itself is no longer
        // an alert place.
        WSILocation moved = locations().getStationaryLocations().get(2);
        assertEquals("My home", moved.getShortDescription());
        assertEquals("Wichita, KS", moved.getLongDescription(false));
        // west of where it was
        assertTrue(moved.getLongitude() < -97.345);
        assertEquals(37.69, moved.getLatitude(), 1e-6);
        // its alert moves with it
        assertTrue(locations().isAlertLocation(moved));
        assertFalse(locations().isAlertLocation(home));
    }

    @Test
    public void manageDeletesTogglesAlertsAndReordersByDrag() throws Exception {
        WSIAppPushAlertsSettings alerts = WSIApp.from(activity).getSettingsManager()
                .getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings();
        alerts.setPushAlertsTypeEnable(PushNotificationType.LIGHTNING, true);
        alerts.notifyPushAlertsChanged();
        locations().addStationaryLocation(new WSILocation("Tulsa, OK", 36.15, -95.99));
        go(DestinationEndPoint.LOCATIONS, null);
        RecyclerView list = manageList();
        // Four rows: the device's row, the two starting places, and Tulsa.
        assertEquals(4, list.getChildCount());

        // the alert switch of Wichita's row
        list.getChildAt(2).findViewById(R.id.location_item_alert).performClick();
        // Row 2 is stationary index 1 because the device's row comes first. The click takes effect
        // without a settle.
        assertTrue(locations().isAlertLocation(locations().getStationaryLocations().get(1)));

        // Tulsa held, then dragged above Atlanta
        View tulsa = list.findViewHolderForAdapterPosition(3).itemView;
        float x = tulsa.getWidth() / 2f;
        float y = tulsa.getTop() + tulsa.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held still for a second so the press becomes a long press and the drag can
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each of the 12 steps moves the finger up a fifth of a row, 2.4 rows in all. That carries
        // Tulsa from row 3 past rows 2 and 1, with 50 ms between steps for the list to move the
        // rows.
        for (int step = 1; step <= 12; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                    y - step * tulsa.getHeight() / 5f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // and on up onto the device's row, which stays first, where it is let go
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                y - 16 * tulsa.getHeight() / 5f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x,
                y - 16 * tulsa.getHeight() / 5f, 0));
        Launch.settle();
        assertEquals("[Tulsa, OK, Atlanta, GA, Wichita, KS]", names(locations().getStationaryLocations()).toString());

        // After the move, position 1 holds Tulsa, so deleting it leaves the two starting places in
        // their old order.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.location_item_delete).performClick();
        Launch.settle();
        assertEquals("[Atlanta, GA, Wichita, KS]", names(locations().getStationaryLocations()).toString());
    }

    @Test
    public void theDevicesRowOpensNothingAndAddFromLocationsComesBackToLocations() throws Exception {
        go(DestinationEndPoint.LOCATIONS, null);
        // the device's row has no location to open
        manageList().getChildAt(0).performClick();
        Launch.settle();
        assertEquals(DestinationEndPoint.LOCATIONS, activity.getNavigator().getCurrentDestination());

        activity.findViewById(R.id.btn_add_location).performClick();
        Launch.settle();
        search("lon");
        ((RecyclerView) activity.findViewById(R.id.new_location_list)).getChildAt(0).performClick();
        Launch.settle();
        activity.onBackPressed();
        Launch.settle();
        // Leaving the nickname screen returns to LOCATIONS because the search was started from
        // there, not from the menu.
        assertEquals(DestinationEndPoint.LOCATIONS, activity.getNavigator().getCurrentDestination());
        assertEquals("London", locations().getStationaryLocations().get(2).getShortDescription());
    }

    @Test
    public void theDevicesLocationIsNamedAfterTheNearestPlace() throws Exception {
        // The device is placed at 32.8, -96.8, and its row is expected to take the name of the
        // nearest place the location server lists.
        Launch.placeDevice(activity, 32.8, -96.8);
        go(DestinationEndPoint.LOCATIONS, null);
        assertEquals("Dallas, TX", ((TextView) manageList().getChildAt(0).findViewById(R.id.location_item_original))
                .getText().toString());
    }

    @Test
    public void openingALocationsMapAndLeavingKeepsTheLocation() throws Exception {
        WSILocation tower = new WSILocation("The tower", 48.85, 2.30);
        // SAVED is set before adding, to check that opening and leaving the map screen does not
        // change it.
        tower.setRecentLocationState(WSILocation.SAVED);
        locations().addStationaryLocation(tower);
        go(DestinationEndPoint.LOCATIONS, null);
        // Row 3 is stationary index 2, the tower.
        manageList().getChildAt(3).findViewById(R.id.location_item_map).performClick();
        Launch.settle();
        assertEquals(DestinationEndPoint.LOCATION_NICKNAME, activity.getNavigator().getCurrentDestination());
        activity.onBackPressed();
        Launch.settle();
        WSILocation kept = locations().getStationaryLocations().get(2);
        assertEquals("The tower", kept.getShortDescription());
        assertEquals(WSILocation.SAVED, kept.getRecentLocationState());
    }

    @Test
    public void theMenuMakesALocationCurrentAndSavesARecentOne() throws Exception {
        RecyclerView menu = openMenu();
        // Menu row 2 is Wichita: row 0 is the device and row 1 the first saved place.
        menu.getChildAt(2).performClick();
        Launch.settle();
        assertEquals("Wichita, KS", locations().getCurrentLocation().getShortDescription());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("LocationMenuDialog") == null);

        WSILocation recent = new WSILocation("Tulsa, OK", 36.15, -95.99);
        recent.setRecentLocationState(WSILocation.RECENT);
        locations().addStationaryLocation(recent);
        // Tulsa is added as RECENT and made current, so it shows as menu row 3 with a save button.
        locations().setStationaryLocationAsCurrent(recent);
        menu = openMenu();
        menu.getChildAt(3).findViewById(R.id.location_save_location_btn).performClick();
        // Saving changes the stored state from RECENT to SAVED with no settle, so the change is
        // immediate.
        assertEquals(WSILocation.SAVED, locations().getStationaryLocations().get(2).getRecentLocationState());

        // the menu closed while the device's location is being asked for: the answer changes nothing
        Launch.placeDevice(activity, 35.47, -97.52);
        // The device's row asks for the location, and the dialog is dismissed before the settle
        // lets the answer come back.
        menu.getChildAt(0).performClick();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LocationMenuDialog")).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        Launch.settle();
        assertFalse(locations().isGPSLocationSetAsCurrent());
    }

    @Test
    public void searchesWithoutResultsDuplicatesAndRefusedPermissionsAreHandled() throws Exception {
        go(DestinationEndPoint.LOCATION_SEARCH, null);
        // a result tapped as the text changes, before the list is drawn again, opens nothing
        search("lon");
        // The row view is kept from the "lon" results and then clicked after the text has changed
        // to "lond" but before any settle.
        View london = ((RecyclerView) activity.findViewById(R.id.new_location_list)).getChildAt(0);
        ((EditText) activity.findViewById(R.id.location_search_box)).setText("lond");
        london.performClick();
        assertEquals(DestinationEndPoint.LOCATION_SEARCH, activity.getNavigator().getCurrentDestination());
        search("zzz");
        assertTrue(results().isEmpty());
        // With the server stopped, the same search that found London now shows no rows.
        server.stop();
        search("lon");
        assertTrue(results().isEmpty());

        // a new place named like a saved one is warned of, and stays unsaved
        Bundle arguments = new Bundle();
        arguments.putParcelable("location_key", new WSILocation("Paris", 48.86, 2.35));
        // Marks Paris as a place being added, which is what makes the duplicate name check apply.
        arguments.putBoolean("new_location_key", true);
        go(DestinationEndPoint.LOCATION_NICKNAME, arguments);
        ((EditText) activity.findViewById(R.id.location_nickname_edit_field)).setText("wichita, ks");
        activity.onBackPressed();
        Launch.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog-10037"));
        assertEquals(2, locations().getStationaryLocations().size());

        // following the device without the location permission
        openMenu().getChildAt(0).performClick();
        Launch.settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog-10047"));
        assertFalse(locations().isGPSLocationSetAsCurrent());
    }
}
