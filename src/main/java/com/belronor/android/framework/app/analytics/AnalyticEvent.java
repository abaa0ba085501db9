/*
 * Lists the reportable events. getEventName returns the constant's own name, so renaming a
 * constant renames what analytics records.
 */
package com.belronor.android.framework.app.analytics;

/**
 * The events the app reports.
 */
public enum AnalyticEvent implements IApplicationEvent {
    AD_SERVED,
    AD_FAILED,
    AD_OPENED,
    HEADLINE_VISIBILITY,
    FOLLOW_ME_ENABLED,
    FOLLOW_ME_SAVED,
    RECENT_LOCATION_SAVED,
    RECENT_LOCATION_SELECTED,
    SHARE,
    CURRENT;

    @Override
    public String getEventName() {
        return name();
    }
}
