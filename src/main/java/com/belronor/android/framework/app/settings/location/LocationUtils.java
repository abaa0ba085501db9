package com.belronor.android.framework.app.settings.location;

import java.util.List;

public final class LocationUtils {
    private LocationUtils() {
    }

    /**
     * @return whether one of the saved locations is at the location's place
     */
    public static boolean isCurrentLocationExistsInStationList(WSILocation location, List<WSILocation> stationaryLocations) {
        for (WSILocation stationary : stationaryLocations) {
            if (stationary.isSamePlace(location)) {
                return true;
            }
        }
        return false;
    }
}
