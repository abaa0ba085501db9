package com.belronor.android.framework.app.settings.location;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import com.belronor.mapsdk.util.WLatLng;

import org.json.JSONException;
import org.json.JSONObject;

import javax.annotation.Nullable;

/**
 * A place the user follows: its name and position. A location found by a search stays recent
 * (state 101) until it is saved (state 102).
 */
public class WSILocation implements Parcelable {
    public static final int RECENT = 101;
    public static final int SAVED = 102;

    public static final Creator<WSILocation> CREATOR = new Creator<WSILocation>() {
        @Override
        public WSILocation createFromParcel(Parcel in) {
            WSILocation location = new WSILocation(in.readString(), in.readDouble(), in.readDouble());
            location.recentLocation = in.readInt() == 1;
            location.recentLocationState = in.readInt();
            location.alias = in.readString();
            location.defaultLocation = in.readInt() == 1;
            location.longDescription = in.readString();
            return location;
        }

        @Override
        public WSILocation[] newArray(int size) {
            return new WSILocation[size];
        }
    };

    private final String shortDescription;
    private final double latitude;
    private final double longitude;
    private boolean recentLocation;
    private int recentLocationState;
    @Nullable
    private String alias;
    private boolean defaultLocation;
    @Nullable
    private String longDescription;

    public WSILocation(String shortDescription, double latitude, double longitude) {
        this.shortDescription = shortDescription;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public WSILocation(WSILocation location) {
        this(location, location.latitude, location.longitude);
    }

    /**
     * The location moved to another position.
     */
    WSILocation(WSILocation location, double latitude, double longitude) {
        this(location.shortDescription, latitude, longitude);
        this.recentLocation = location.recentLocation;
        this.recentLocationState = location.recentLocationState;
        this.alias = location.alias;
        this.defaultLocation = location.defaultLocation;
        this.longDescription = location.longDescription;
    }

    static WSILocation fromJson(JSONObject json) throws JSONException {
        WSILocation location = new WSILocation(json.getString("name"), json.getDouble("latitude"), json.getDouble("longitude"));
        location.recentLocation = json.optBoolean("recent");
        location.recentLocationState = json.optInt("state");
        location.alias = json.optString("alias", null);
        location.defaultLocation = json.optBoolean("default");
        location.longDescription = json.optString("longName", null);
        return location;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", shortDescription).put("latitude", latitude).put("longitude", longitude)
                .put("recent", recentLocation).put("state", recentLocationState)
                .put("alias", alias).put("default", defaultLocation).put("longName", longDescription);
    }

    /**
     * @return the name the user gave the place, or else its own short name
     */
    public String getShortDescription() {
        return alias != null && !alias.isEmpty() ? alias : shortDescription;
    }

    /**
     * @param withAlias whether the name the user gave it comes first
     * @return the full name of the place
     */
    public String getLongDescription(boolean withAlias) {
        if (withAlias && alias != null) {
            return alias;
        }
        return longDescription == null ? shortDescription : longDescription;
    }

    /**
     * @return whether the address names a place at a position
     */
    public static boolean isValid(@Nullable Address address) {
        return address != null && address.hasLatitude() && address.hasLongitude()
                && (address.getLocality() != null || address.getFeatureName() != null);
    }

    /**
     * Takes the full name of the place from the address found there, when it names one.
     */
    public void improveLocationAddress(@Nullable Address address) {
        if (isValid(address) && address.getMaxAddressLineIndex() >= 0) {
            longDescription = address.getAddressLine(0);
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public WLatLng getGeoPoint() {
        return new WLatLng(latitude, longitude);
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
     * The name the user gave the location, if any.
     */
    public LocationId getLocationId() {
        return new LocationId(alias);
    }

    public void setAlias(@Nullable String alias) {
        this.alias = alias;
    }

    /**
     * @return whether it is the user's home location
     */
    public boolean isDefaultLocation() {
        return defaultLocation;
    }

    public void setDefaultLocation(boolean defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    /**
     * @return whether both are at the same place
     */
    public boolean isSamePlace(@Nullable WSILocation other) {
        return other != null && Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(shortDescription);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(recentLocation ? 1 : 0);
        out.writeInt(recentLocationState);
        out.writeString(alias);
        out.writeInt(defaultLocation ? 1 : 0);
        out.writeString(longDescription);
    }

    /** How the user names a location. */
    public static final class LocationId {
        @Nullable
        private final String alias;

        LocationId(@Nullable String alias) {
            this.alias = alias;
        }

        @Nullable
        public String getAlias() {
            return alias;
        }
    }

    @Override
    public String toString() {
        return "WSILocation{" + shortDescription + " " + latitude + "," + longitude + '}';
    }
}
