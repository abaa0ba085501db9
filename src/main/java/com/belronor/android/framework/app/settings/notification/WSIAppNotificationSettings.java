package com.belronor.android.framework.app.settings.notification;

import android.content.Context;

import org.json.JSONObject;

/**
 * The app's notifications.
 */
public class WSIAppNotificationSettings {
    private final WSIAppPushAlertsSettings pushAlertsSettings;

    public WSIAppNotificationSettings(Context context, JSONObject file) {
        this.pushAlertsSettings = new WSIAppPushAlertsSettings(context, file);
    }

    public WSIAppPushAlertsSettings getPushAlerstSettings() {
        return pushAlertsSettings;
    }
}
