package com.belronor.android.framework.app.notification;

/**
 * The kinds of push alerts.
 */
public enum PushNotificationType {
    GCM_SPATIAL,
    WATCH_WARNINGS,
    LIGHTNING,
    PRECIPITATION,
    ADHOC
}
