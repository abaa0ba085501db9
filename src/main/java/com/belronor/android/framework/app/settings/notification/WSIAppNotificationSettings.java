/*
 * Builds the push alert settings from the context and settings file once, at construction, and
 * returns that same object on every call.
 */
package com.belronor.android.framework.app.settings.notification;

import android.content.Context;

import org.json.JSONObject;

/**
 * The app's notifications.
 */
public class WSIAppNotificationSettings {
    private final WSIAppPushAlertsSettings mPushAlertsSettings;

    public WSIAppNotificationSettings(Context context, JSONObject file) {
        mPushAlertsSettings = new WSIAppPushAlertsSettings(context, file);
    }

    public WSIAppPushAlertsSettings getPushAlerstSettings() {
        return mPushAlertsSettings;
    }
}
