package com.belronor.android.framework.app.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;

import javax.annotation.CheckForNull;

/**
 * The app's push alerts: whether lightning alerts reach the user, and the ad-hoc alerts that
 * came with headlines, kept in the preferences by the headline they belong to. No push service is
 * called here.
 */
public class PushNotificationManagerImpl {
    private static final String DISMISSED = "dismissed";

    /**
     * An ad-hoc alert of a headline: whether the user dismissed it.
     */
    public static class AdHocPushInfo {
        public final String headlineId;
        public final boolean dismissed;

        AdHocPushInfo(String headlineId, boolean dismissed) {
            this.headlineId = headlineId;
            this.dismissed = dismissed;
        }
    }

    private final SharedPreferences mAdHocPushes;

    public PushNotificationManagerImpl(Context context) {
        mAdHocPushes = context.getSharedPreferences("adhoc_pushes", Context.MODE_PRIVATE);
    }

    /**
     * @return the ad-hoc alert of the headline, or null where none came
     */
    @CheckForNull
    public AdHocPushInfo getAdHocPushInfo(String headlineId) {
        String state = mAdHocPushes.getString(headlineId, null);
        return state == null ? null : new AdHocPushInfo(headlineId, DISMISSED.equals(state));
    }

    public void markAdHocDismissed(String headlineId) {
        mAdHocPushes.edit().putString(headlineId, DISMISSED).apply();
    }

    /**
     * @return whether lightning alerts are broadcast where the user is: the current location lies
     * in the lightning broadcast area
     */
    public static boolean isLightningPushAllowed(WSIApp app) {
        WSILocation current = app.getSettingsManager().getSettings(WSIAppLocationsSettings.class).getCurrentLocation();
        return current != null && app.getSettingsManager().getSettings(WSIAppNotificationSettings.class)
                .getPushAlerstSettings().isInLightningArea(current);
    }
}
