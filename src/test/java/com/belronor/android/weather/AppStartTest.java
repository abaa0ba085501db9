/*
 * Starts the main activity the way the launcher does and checks the root view, its bars and
 * location bar, and the navigation drawer. `start` builds the activity and then lets the main
 * looper run for 500 ms. `openDrawer` opens the drawer through its menu button and returns the
 * drawer list. The drawer rows are addressed by fixed positions that `titles` pins down in the
 * second test: 4 is Locations, 9 Follow Me, 11 Wichita. Location results are read back from the
 * app's location settings, which these tests share with the screens they drive.
 */
package com.belronor.android.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.RxPermissionUtils;
import com.belronor.android.weather.ui.WSIMasterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app as its launcher starts it: the root view with its bars and location bar, and the
 * navigation drawer its menu button opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static WSIMasterActivity start() {
        // `setup()` takes the activity through create, start, resume and visible before the looper
        // is run.
        WSIMasterActivity activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
        frame();
        return activity;
    }

    private static void frame() {
        // Runs main-looper tasks due within the next 500 ms of the shadow clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static WSIAppLocationsSettings locations() {
        return WSIApp.from(RuntimeEnvironment.getApplication()).getSettingsManager().getSettings(WSIAppLocationsSettings.class);
    }

    private static RecyclerView openDrawer(WSIMasterActivity activity) {
        activity.findViewById(R.id.application_root_view_settings_button).performClick();
        Launch.drawFrames(activity);
        // Fails at once if the button did not open the drawer, so later row lookups do not act on
        // a closed list.
        assertTrue(activity.getRootView().getNavigationDrawerController().isDrawerOpen());
        return activity.findViewById(R.id.application_root_view_drawer_list);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns null when the row has no view with that id, which `titles` uses to pick the
        // label.
        return view == null ? null : view.getText().toString();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Launch.drawerRow(list, i);
            String follow = text(row, R.id.follow_me_txt);
            // A Follow Me row's label wins; with neither label, `String.valueOf` gives the text
            // "null", as at positions 3 and 8 of the expected list.
            titles.add(follow != null ? follow : String.valueOf(text(row, R.id.drawer_item_title)));
        }
        return titles;
    }

    @Test
    public void launcherShowsTheRootViewWithTheCurrentLocation() {
        WSIMasterActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.application_root_view_drawer);
        // The drawer is locked closed, so it can only be opened by the menu button, not by a
        // swipe.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Atlanta, GA", text(activity.findViewById(R.id.location_bar), R.id.current_location_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.application_root_view_top_holder).getVisibility());
        // the photo theme has no bottom bar
        assertEquals(View.GONE, activity.findViewById(R.id.application_root_view_bottom_holder).getVisibility());
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
    }

    @Test
    public void drawerListsThePagesAndLocationsAndGoesWhereChosen() {
        WSIMasterActivity activity = start();
        RecyclerView list = openDrawer(activity);
        // 12 rows in this order: pages, then Follow Me and the saved locations.
        assertEquals(Arrays.asList("Home", "Radar", "Alerts map", "null", "Locations", "Settings", "Feedback", "Help", "null",
                "Follow Me", "Atlanta, GA", "Wichita, KS"), titles(list));

        // rows keep their height and the drawer's width: a tap on a row's right part opens it
        View row = Launch.drawerRow(list, 4);
        // Row 4 is "Locations".
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.drawer_item_height), row.getHeight());
        // The vertical middle of the row.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Touches 2 pixels from the list's right edge, then lifts 50 ms later at the same point,
        // making a tap on the row's right part.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, list.getWidth() - 2, y, 0));
        Launch.drawFrames(activity);
        // The tap on row 4 navigates to the Locations page and closes the drawer.
        assertEquals(DestinationEndPoint.LOCATIONS, activity.getNavigator().getCurrentDestination());
        assertFalse(activity.getRootView().getNavigationDrawerController().isDrawerOpen());
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.application_root_view_content_within_bars_container).getVisibility());

        // a location chosen in the drawer becomes the one shown
        list = openDrawer(activity);
        // Row 11 is "Wichita, KS"; the click goes to its content holder.
        Launch.drawerRow(list, 11).findViewById(R.id.drawer_content_holder).performClick();
        Launch.drawFrames(activity);
        assertEquals("Wichita, KS", locations().getCurrentLocation().getShortDescription());
        assertEquals("Wichita, KS", text(activity.findViewById(R.id.location_bar), R.id.current_location_btn));
        // only the row chosen last shows as selected
        Drawable selected = Launch.drawerRow(list, 11).findViewById(R.id.drawer_content_holder).getBackground();
        // Compares drawable identity: the chosen row and the earlier row must not share a
        // background object.
        assertNotSame(selected, Launch.drawerRow(list, 4).findViewById(R.id.drawer_content_holder).getBackground());
    }

    @Test
    public void followMeFollowsTheDeviceAndSavesWhereItIs() {
        WSIMasterActivity activity = start();
        RecyclerView list = openDrawer(activity);
        // Row 9 is the Follow Me row.
        CompoundButton follow = Launch.drawerRow(list, 9).findViewById(R.id.followMe_swbtn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.setChecked(true);
        frame();
        // location access is asked for; refused, the device is not followed and the switch shows again
        assertArrayEquals(RxPermissionUtils.LOCATION_PERMISSIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(locations().isGPSLocationSetAsCurrent());
        // Looks the switch up again because the row may have been rebound after the refusal.
        follow = Launch.drawerRow(list, 9).findViewById(R.id.followMe_swbtn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertFalse(follow.isChecked());

        // granted, the device is followed
        Launch.placeDevice(activity, 35.47, -97.52);
        follow.setChecked(true);
        Launch.drawFrames(activity);
        assertTrue(locations().isGPSLocationSetAsCurrent());
        assertFalse(activity.getRootView().getNavigationDrawerController().isDrawerOpen());

        list = openDrawer(activity);
        View row = Launch.drawerRow(list, 9);
        // While following, row 9's title reads "Current Location".
        assertEquals("Current Location", text(row, R.id.drawer_item_title));
        row.findViewById(R.id.drawer_save_location_btn).performClick();
        List<WSILocation> saved = locations().getStationaryLocations();
        // Atlanta and Wichita plus the newly saved place make 3, with the new one last at index 2.
        assertEquals(3, saved.size());
        assertEquals(35.47, saved.get(2).getLatitude(), 1e-9);
        assertEquals(WSILocation.SAVED, saved.get(2).getRecentLocationState());
        // the saved location's row shows below the others
        assertEquals(saved.get(2).getShortDescription(), titles(list).get(12));
        assertEquals("Saved", text(Launch.drawerRow(list, 9), R.id.drawer_save_location_btn));
    }
}
