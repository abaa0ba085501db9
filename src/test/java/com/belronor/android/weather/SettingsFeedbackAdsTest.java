/*
 * Drives the whole app from a fresh start of the master activity under Robolectric, reaching
 * screens by opening the drawer and clicking a titled row, then checks what those screens store,
 * start or log. The alert tests read push-alert state through a newly built settings object, and
 * the lightning test stores a current location before the activity starts. The feedback test
 * inspects the intents the screen starts. The ads test searches the captured log for the failed-ad
 * event.
 */
package com.belronor.android.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.ui.WSIMasterActivity;
import com.uservoice.uservoicesdk.ContactActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The alert settings, feedback and banner ads, from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackAdsTest {

    /**
     * Runs the activity through Robolectric's setup(), from create to resume and visible, then
     * calls Launch.settle(), so each of the four tests begins from the screen shown after startup.
     */
    private static WSIMasterActivity start() throws InterruptedException {
        WSIMasterActivity activity = Robolectric.buildActivity(WSIMasterActivity.class).setup().get();
        Launch.settle();
        return activity;
    }

    /** Opens the drawer and picks the row with the title. */
    private static void fromDrawer(WSIMasterActivity activity, String title) throws InterruptedException {
        // Clicking the settings button opens the drawer, and Launch.drawFrames runs before the
        // list is read and again after the pick.
        activity.findViewById(R.id.application_root_view_settings_button).performClick();
        Launch.drawFrames(activity);
        RecyclerView list = activity.findViewById(R.id.application_root_view_drawer_list);
        // Only the first row whose title equals the argument is clicked, and the loop then stops;
        // rows without a title view are skipped, and if no row matches nothing is clicked.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Launch.drawerRow(list, i);
            TextView name = row.findViewById(R.id.drawer_item_title);
            // contentEquals compares the title's characters against any CharSequence, so styled
            // text still matches.
            if (name != null && title.contentEquals(name.getText())) {
                row.findViewById(R.id.drawer_content_holder).performClick();
                break;
            }
        }
        Launch.drawFrames(activity);
        Launch.settle();
    }

    /**
     * Builds a new settings object from the application and an empty JSON object on every call, so
     * each call reads what has been stored rather than the switches on screen; the first test
     * relies on this to see lightning still off before the screen closes.
     */
    private static WSIAppPushAlertsSettings alerts() {
        return new WSIAppNotificationSettings(RuntimeEnvironment.getApplication(), new JSONObject()).getPushAlerstSettings();
    }

    @Test
    public void alertSwitchesAreSavedWhenTheScreenCloses() throws Exception {
        WSIMasterActivity activity = start();
        fromDrawer(activity, "Settings");
        assertEquals(DestinationEndPoint.SETTINGS_OTHER, activity.getNavigator().getCurrentDestination());
        assertEquals("Rain or snow starting within 10 miles of your alert locations.",
                ((TextView) activity.findViewById(R.id.settings_precipitation_description)).getText().toString());
        ((CompoundButton) activity.findViewById(R.id.settings_lightning_alerts)).setChecked(true);
        ((CompoundButton) activity.findViewById(R.id.settings_precipitation_alerts)).setChecked(true);
        // Toggling the switches alone stores nothing; the stored lightning flag stays off until
        // the close button is clicked.
        assertFalse(alerts().isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING));
        activity.findViewById(R.id.configuration_screen_header_close_button).performClick();
        Launch.settle();
        // Closing leads back to home, and both flags are then stored as on.
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
        assertTrue(alerts().isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING));
        assertTrue(alerts().isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION));
    }

    @Test
    public void lightningAlertsAreRefusedOutsideTheirArea() throws Exception {
        // The location is stored and made current before the activity starts, so the settings
        // screen opens with it already in place.
        WSIAppLocationsSettings locations = WSIApp.from(RuntimeEnvironment.getApplication()).getSettingsManager()
                .getSettings(WSIAppLocationsSettings.class);
        WSILocation london = new WSILocation("London", 51.5, -0.13);
        locations.addStationaryLocation(london);
        locations.setStationaryLocationAsCurrent(london);
        WSIMasterActivity activity = start();
        fromDrawer(activity, "Settings");
        CompoundButton lightning = activity.findViewById(R.id.settings_lightning_alerts);
        lightning.setChecked(true);
        Launch.settle();
        // Turning lightning on at this location shows the dialog with this tag and sets the switch
        // back to off.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog-10043"));
        assertFalse(lightning.isChecked());
    }

    @Test
    public void feedbackMailsAndReachesTheContactForm() throws Exception {
        WSIMasterActivity activity = start();
        fromDrawer(activity, "Feedback");
        TextView email = activity.findViewById(R.id.feedback_email_name);
        assertEquals("Email us", email.getText().toString());
        email.performClick();
        // The email row starts a chooser; the mail itself rides inside it as the EXTRA_INTENT
        // extra, carrying one recipient and the subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Weather", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // as on a device, an intent that nothing handles fails
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The contact intent is explicit, naming ContactActivity as its component, and carries the
        // site as a string extra.
        activity.findViewById(R.id.feedback_report_app_problem).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("feedback.example.com", contact.getStringExtra("site"));
    }

    @Test
    public void aScreenThatRequiresAdsAsksForOneAndHearsThatNoneCame() throws Exception {
        // Clears the captured log so the search below can only match messages from this start.
        ShadowLog.clear();
        WSIMasterActivity activity = start();
        // home requires ads: one is asked for, the ad server has none, and the holder goes
        assertEquals(View.GONE, activity.findViewById(R.id.application_root_view_advertising_top_holder).getVisibility());
        boolean reported = false;
        // A single entry holding the failed-ad message for the home banner is enough; the OR keeps
        // the flag set once it is found.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            reported |= item.msg.contains("event AD_FAILED [banner-home]");
        }
        assertTrue(reported);
    }
}
