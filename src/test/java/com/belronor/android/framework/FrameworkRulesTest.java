/*
 * Robolectric tests that drive the framework's navigator, dialogs, locations settings, push alert
 * settings and data helpers, and assert the results. The navigation and dialog tests build the
 * master activity and act through a navigator on it. The settings tests fetch settings through the
 * application's settings manager and build fresh settings objects from an empty JSON object to
 * check what was stored. The Editor screen's static keepOpen flag is set by the test that pops it,
 * just before each pop.
 */
package com.belronor.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.GPSLocationStateListener;
import com.belronor.android.framework.app.settings.location.PreciseLocation;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DataUtils;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The framework's rules: navigation, dialogs, locations and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    /** A screen to show. */
    public static class Screen extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare view is enough, since the navigation test only checks which container becomes
            // this view's parent.
            return new View(inflater.getContext());
        }
    }

    /** A screen with a back stack of its own, which hands its result back. */
    public static class Editor extends WSIAppFragment {
        /**
         * Read by popInternalBackStack; the back stack test sets it to true and then to false to
         * drive both outcomes.
         */
        static boolean keepOpen;

        @Override
        protected int getLayout() {
            return R.layout.drawer_list_separator;
        }

        @Override
        protected DestinationEndPoint getScreenId() {
            // Matches the LOCATION_NICKNAME destination the back stack test registers this class
            // under.
            return DestinationEndPoint.LOCATION_NICKNAME;
        }

        @Override
        public boolean hasInternalBackStack() {
            return true;
        }

        @Override
        public boolean popInternalBackStack(Bundle arguments) {
            // The written value reaches the search screen's arguments, where the test reads it
            // back after the navigator leaves this screen.
            arguments.putInt("screen_result", 1002);
            return keepOpen;
        }
    }

    private static WSIApp app() {
        return WSIApp.from(RuntimeEnvironment.getApplication());
    }

    private static WSIAppLocationsSettings locations() {
        // Looks the settings up by class through the application's settings manager.
        return app().getSettingsManager().getSettings(WSIAppLocationsSettings.class);
    }

    @Test
    public void navigatorGoesBackTheWayItCame() {
        // setup takes the activity through its lifecycle, so its root view and fragment manager
        // are ready before the navigator is built.
        WSIMasterActivity activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
        // Only LOCATIONS gets a screen class; HOME and HELP are not mapped.
        Map<DestinationEndPoint, Class<? extends Fragment>> screens = Collections.<DestinationEndPoint, Class<? extends Fragment>>singletonMap(
                DestinationEndPoint.LOCATIONS, Screen.class);
        Navigator navigator = new Navigator(activity, activity.getRootView(), screens);
        // Records each destination the listener is told of, pops included.
        final List<DestinationEndPoint> gone = new ArrayList<>();
        navigator.registerNavigationListener(new Navigator.OnNavigationListener() {
            @Override
            public void onNavigation(DestinationEndPoint destination) {
                gone.add(destination);
            }
        });
        // With nothing navigated yet, popping finds no entry and returns false.
        assertFalse(navigator.popBackStack());
        navigator.navigateTo(DestinationEndPoint.HOME, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        navigator.navigateTo(DestinationEndPoint.LOCATIONS, null, Navigator.NavigationAction.CLICK_VIA_MENU);
        // the screen goes in the content holder the root view gives its destination: with ads on,
        // one without them for a screen that does not require them
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(DestinationEndPoint.class.getSimpleName());
        // The shown screen is found under the tag made from the destination enum's simple name.
        assertTrue(shown instanceof Screen);
        assertSame(activity.findViewById(R.id.application_root_view_content_without_ads_and_bars), shown.getView().getParent());

        navigator.navigateTo(DestinationEndPoint.HELP, null, Navigator.NavigationAction.CLICK_VIA_MENU);
        // HELP has no mapped screen, and the test expects no fragment under the tag afterwards,
        // yet HELP still counts as a step, since the next pop returns to LOCATIONS.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DestinationEndPoint.class.getSimpleName()));
        assertTrue(navigator.popBackStack());
        assertEquals(DestinationEndPoint.LOCATIONS, navigator.getCurrentDestination());
        // Each pop steps back by one destination; once HOME, the first entry, is reached, the next
        // pop returns false.
        assertTrue(navigator.popBackStack());
        assertEquals(DestinationEndPoint.HOME, navigator.getCurrentDestination());
        assertFalse(navigator.popBackStack());
        // Three forward navigations and two successful pops give five entries; the failed pop adds
        // none.
        assertEquals(Arrays.asList(DestinationEndPoint.HOME, DestinationEndPoint.LOCATIONS, DestinationEndPoint.HELP,
                DestinationEndPoint.LOCATIONS, DestinationEndPoint.HOME), gone);
    }

    @Test
    public void aScreensOwnBackStackComesFirstAndHandsItsResultBack() {
        WSIMasterActivity activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
        Map<DestinationEndPoint, Class<? extends Fragment>> screens = new HashMap<>();
        screens.put(DestinationEndPoint.LOCATION_SEARCH, Screen.class);
        screens.put(DestinationEndPoint.LOCATION_NICKNAME, Editor.class);
        Navigator navigator = new Navigator(activity, activity.getRootView(), screens);
        Bundle search = new Bundle();
        // This flag is given when the search screen opens and is checked at the end, showing that
        // the editor's result joins the existing arguments rather than replacing them.
        search.putBoolean("param_add_recent_locations", true);
        navigator.navigateTo(DestinationEndPoint.LOCATION_SEARCH, search, Navigator.NavigationAction.OPEN_VIA_PAGE);
        navigator.navigateTo(DestinationEndPoint.LOCATION_NICKNAME, new Bundle(), Navigator.NavigationAction.OPEN_VIA_PAGE);

        Editor.keepOpen = true;
        // With keepOpen true the pop still returns true, but the destination stays on the editor,
        // as its own back stack took the step.
        assertTrue(navigator.popBackStack());
        assertEquals(DestinationEndPoint.LOCATION_NICKNAME, navigator.getCurrentDestination());
        Editor.keepOpen = false;
        // Now the editor lets go, and the navigator returns to the search screen.
        assertTrue(navigator.popBackStack());
        assertEquals(DestinationEndPoint.LOCATION_SEARCH, navigator.getCurrentDestination());
        Bundle given = activity.getSupportFragmentManager().findFragmentByTag(DestinationEndPoint.class.getSimpleName()).getArguments();
        // The result code is the one Editor wrote into the arguments.
        assertEquals(1002, given.getInt("screen_result"));
        assertTrue(given.getBoolean("param_add_recent_locations"));
    }

    @Test
    public void dialogsAreShownAndDismissedByTheirIds() {
        WSIMasterActivity activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
        // Uses the navigator the activity already owns instead of building a new one.
        Navigator navigator = activity.getNavigator();
        // The same id goes both to the factory and to the registration, together with the
        // destination the dialog belongs to.
        navigator.addDialogBuilder(DialogBuildersFactory.createAlertDialogFragmentBuilder(activity, navigator, 10044)
                .setTitle(R.string.locations_title).setMessage("Kept").setPositiveButton(R.string.menu_option_help, null),
                10044, DestinationEndPoint.LOCATIONS);
        navigator.showDialog(10044);
        // A shown dialog's fragment is tagged with "dialog-" followed by its id.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog-10044").isAdded());
        navigator.dismissDialog(10044);
        // Work still queued on the main looper is run before the test checks that the fragment is
        // gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog-10044"));
        // back closes a dialog that cannot be cancelled once its listener lets it go
        final List<String> backs = new ArrayList<>();
        navigator.addDialogBuilder(DialogBuildersFactory.createAlertDialogFragmentBuilder(activity, navigator, 10037)
                .setMessage("Kept").setCancelable(false).setPositiveButton(R.string.button_ok, null)
                .setBackButtonListener(new AlertDialogFragmentBuilder.OnBackButtonListener() {
                    @Override
                    public boolean onBackButton() {
                        backs.add("back");
                        return false;
                    }
                }), 10037, DestinationEndPoint.LOCATION_NICKNAME);
        navigator.showDialog(10037);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog-10037")).getDialog();
        // A back press is sent as a key down followed by a key up, and the listener is expected to
        // run once for the pair.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("back"), backs);
        // The listener returned false, and the dialog closed although it was set as not
        // cancelable.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog-10037"));
        // an id nobody registered shows nothing
        navigator.showDialog(1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog-1"));
    }

    @Test
    public void locationsKeepTheUsersChoices() {
        WSIAppLocationsSettings locations = locations();
        final List<WSILocation> told = new ArrayList<>();
        // Registered with true; the test expects the listener to be called at once with the
        // current location, which is Atlanta at the start.
        locations.registerCurrentLocationChangeListener(new CurrentLocationChangeListener() {
            @Override
            public void onCurrentLocationChanged(WSILocation location) {
                told.add(location);
            }
        }, true);
        assertEquals("Atlanta, GA", told.get(0).getShortDescription());

        WSILocation found = new WSILocation("Tulsa, OK", 36.15, -95.99);
        found.setRecentLocation(true);
        // The new location is marked as recent, which matters when the stationary locations are
        // cleaned later.
        found.setRecentLocationState(WSILocation.RECENT);
        locations.addStationaryLocation(found);
        // Making it current notifies the listener, so it becomes the second entry of told.
        locations.setStationaryLocationAsCurrent(found);
        assertSame(found, locations.getCurrentLocation());
        assertSame(found, told.get(1));

        // saved, the choices outlive the app
        WSIAppLocationsSettings reread = new WSIAppLocationsSettings(RuntimeEnvironment.getApplication(), new org.json.JSONObject());
        assertEquals("Tulsa, OK", reread.getCurrentLocation().getShortDescription());
        // The added location comes third, after the two locations already present, and keeps its
        // recent state once read back.
        assertEquals(WSILocation.RECENT, reread.getStationaryLocations().get(2).getRecentLocationState());

        // a recent location not chosen goes back among the recent ones
        locations.setStationaryLocationAsCurrent(locations.getStationaryLocations().get(1));
        // After Wichita is chosen, cleaning moves the unchosen recent location out of the
        // stationary list and into the recent ones.
        locations.cleanStationaryLocations();
        assertEquals(Arrays.asList(found), locations.getRecentLocations());
        assertEquals("Wichita, KS", locations.getCurrentLocation().getShortDescription());

        final List<Boolean> gps = new ArrayList<>();
        locations.registerGPSLocationStateListener(new GPSLocationStateListener() {
            @Override
            public void onGPSLocationPreGet(boolean current) {
            }

            @Override
            public void onGPSLocationObtained(boolean current) {
                gps.add(true);
            }

            @Override
            public void onGPSLocationFailedObtain(boolean current) {
                gps.add(false);
            }
        }, false);
        // The test expects the GPS attempt to fail: the current location listener is told null and
        // the GPS listener records a single failure.
        locations.setGPSLocationAsCurrent();
        assertNull(told.get(told.size() - 1));
        assertEquals(Arrays.asList(false), gps);
        locations.setStationaryLocationAsCurrent(locations.getStationaryLocations().get(0));
        // Choosing a stationary location means GPS is no longer the current location.
        assertFalse(locations.isGPSLocationSetAsCurrent());
    }

    @Test
    public void deletingLocationsKeepsOneAndMovesTheCurrent() {
        WSIAppLocationsSettings locations = locations();
        WSILocation atlanta = locations.getStationaryLocations().get(0);
        WSILocation wichita = locations.getStationaryLocations().get(1);
        locations.setStationaryLocationAsCurrent(wichita);
        // The first alert for Wichita is accepted.
        assertTrue(locations.addAlertLocation(wichita));
        WSILocation again = new WSILocation("Wichita", 37.692, -97.337);
        // A different object for the same city is refused, so the alert check compares more than
        // object identity.
        assertFalse(locations.addAlertLocation(again));
        // the alert stays while a saved location stands at its place
        locations.addStationaryLocation(again);
        // Deleting the second saved Wichita succeeds, and the alert for the first one is expected
        // to remain.
        assertTrue(locations.deleteStationaryLocation(again));
        assertTrue(locations.isAlertLocation(wichita));

        assertTrue(locations.deleteStationaryLocation(wichita));
        // Deleting the current location makes the one that remains current.
        assertSame(atlanta, locations.getCurrentLocation());
        // Once its saved location is gone, the alert can be added again.
        assertTrue(locations.addAlertLocation(wichita));
        // Atlanta is the last saved location, and deleting it is refused; Wichita is already
        // deleted, so that call fails as well.
        assertFalse(locations.deleteStationaryLocation(atlanta));
        assertFalse(locations.deleteStationaryLocation(wichita));
    }

    @Test
    public void pinpointedLocationsAreNamedFromTheirAddress() {
        // The address is built by hand, with no geocoder involved.
        Address address = new Address(Locale.US);
        address.setLatitude(36.154);
        address.setLongitude(-95.993);
        address.setLocality("Tulsa");
        address.setAdminArea("OK");
        address.setAddressLine(0, "1 Main St, Tulsa, OK");
        assertTrue(WSILocation.isValid(address));
        PreciseLocation pinpointed = new PreciseLocation(address);
        // The short description joins locality and admin area, and the long one uses the first
        // address line.
        assertEquals("Tulsa, OK", pinpointed.getShortDescription());
        assertEquals("1 Main St, Tulsa, OK", pinpointed.getLongDescription(false));

        pinpointed.setAlias("Office");
        PreciseLocation moved = new PreciseLocation(pinpointed, 36.2, -96.0);
        // The alias carries over to the moved copy, and the long description shows it when asked
        // with true.
        assertEquals("Office", moved.getLongDescription(true));
        // Without an address, the short description is the coordinates to four decimal places.
        assertEquals("36.2000, -96.0000", new PreciseLocation(null, 36.2, -96.0).getShortDescription());
        address.setLocality(null);
        // With the locality removed, the address no longer counts as valid.
        assertFalse(WSILocation.isValid(address));
    }

    @Test
    public void pushAlertChoicesAreKeptOnceMadeKnown() {
        WSIAppPushAlertsSettings alerts = app().getSettingsManager().getSettings(WSIAppNotificationSettings.class)
                .getPushAlerstSettings();
        // Lightning alerts are supported in this app's setup, and watch and warning alerts are
        // not.
        assertTrue(alerts.isPushAlertsTypeSupported(PushNotificationType.LIGHTNING));
        assertFalse(alerts.isPushAlertsTypeSupported(PushNotificationType.WATCH_WARNINGS));
        alerts.setPushAlertsTypeEnable(PushNotificationType.LIGHTNING, true);
        assertTrue(alerts.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING));
        // Settings read fresh do not yet see the change, so the setter alone keeps it in memory;
        // only notifyPushAlertsChanged makes it visible to a new reader.
        assertFalse(new WSIAppNotificationSettings(RuntimeEnvironment.getApplication(), new org.json.JSONObject())
                .getPushAlerstSettings().isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING));
        alerts.notifyPushAlertsChanged();
        assertTrue(new WSIAppNotificationSettings(RuntimeEnvironment.getApplication(), new org.json.JSONObject())
                .getPushAlerstSettings().isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING));
    }

    @Test
    public void dataHelpersGuardTheirIndexesAndKeys() {
        assertTrue(DataUtils.array.inRange(2, new String[3]));
        // The upper bound is exclusive: index 3 falls outside an array of length 3, and a null
        // list is never in range.
        assertFalse(DataUtils.array.inRange(3, new String[3]));
        assertFalse(DataUtils.list.inRange(0, null));
        Map<String, List<Integer>> lists = new HashMap<>();
        DataUtils.map.putList(lists, "a", 1);
        // putList appends to the list stored under the key and returns it; duplicates are kept, so
        // two puts give [1, 1].
        assertEquals(Arrays.asList(1, 1), DataUtils.map.putList(lists, "a", 1));
        Map<String, String> values = new HashMap<>();
        values.put("nothing", null);
        // A key that is present with a null value returns null, and the default is used only for a
        // missing key.
        assertNull(DataUtils.map.get(values, "nothing", "default"));
        assertEquals("default", DataUtils.map.get(values, "missing", "default"));
    }
}
