package com.belronor.android.framework.app.notification;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;

/**
 * The app's push alerts. No push service is called here.
 */
public class PushNotificationManagerImpl {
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
