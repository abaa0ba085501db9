package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.analytics.IApplicationEvent;

/**
 * The places the app can go to, and whether each shows ads and the control bars.
 */
public enum DestinationEndPoint implements IApplicationEvent {
    INVALID(false, false),
    HOME(true, true),
    MAP(true, true),
    ALERT_MAP(true, true),
    DAILY(true, true),
    HOURLY(true, true),
    LOCATIONS(false, false),
    LOCATION_SEARCH(false, false),
    LOCATION_NICKNAME(false, false),
    SETTINGS_OTHER(false, false),
    OTHER_ALERT_TYPES_SETTINGS(false, false),
    FEEDBACK(false, false),
    HELP(false, false);

    private final boolean mAdvertisingRequired;
    private final boolean mControlBarRequired;

    DestinationEndPoint(boolean advertisingRequired, boolean controlBarRequired) {
        mAdvertisingRequired = advertisingRequired;
        mControlBarRequired = controlBarRequired;
    }

    public boolean isAdvertisingRequired() {
        return mAdvertisingRequired;
    }

    public boolean isControlBarRequired() {
        return mControlBarRequired;
    }

    /**
     * @return the name the settings file gives the destination
     */
    public String getStrID() {
        return name();
    }

    @Override
    public String getEventName() {
        return name();
    }
}
