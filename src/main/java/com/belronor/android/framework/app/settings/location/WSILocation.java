package com.belronor.android.framework.app.settings.location;

import org.json.JSONException;
import org.json.JSONObject;

import javax.annotation.Nullable;

/**
 * A place the user follows: its name and position. A location found by a search stays recent
 * (state 101) until it is saved (state 102).
 */
public class WSILocation {
    public static final int RECENT = 101;
    public static final int SAVED = 102;

    private final String shortDescription;
    private final double latitude;
    private final double longitude;
    private boolean recentLocation;
    private int recentLocationState;

    public WSILocation(String shortDescription, double latitude, double longitude) {
        this.shortDescription = shortDescription;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public WSILocation(WSILocation location) {
        this(location.shortDescription, location.latitude, location.longitude);
        this.recentLocation = location.recentLocation;
        this.recentLocationState = location.recentLocationState;
    }

    static WSILocation fromJson(JSONObject json) throws JSONException {
        WSILocation location = new WSILocation(json.getString("name"), json.getDouble("latitude"), json.getDouble("longitude"));
        location.recentLocation = json.optBoolean("recent");
        location.recentLocationState = json.optInt("state");
        return location;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", shortDescription).put("latitude", latitude).put("longitude", longitude)
                .put("recent", recentLocation).put("state", recentLocationState);
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isRecentLocation() {
        return recentLocation;
    }

    public void setRecentLocation(boolean recentLocation) {
        this.recentLocation = recentLocation;
    }

    public int getRecentLocationState() {
        return recentLocationState;
    }

    public void setRecentLocationState(int recentLocationState) {
        this.recentLocationState = recentLocationState;
    }

    /**
     * @return whether both are at the same place
     */
    public boolean isSamePlace(@Nullable WSILocation other) {
        return other != null && Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public String toString() {
        return "WSILocation{" + shortDescription + " " + latitude + "," + longitude + '}';
    }
}
