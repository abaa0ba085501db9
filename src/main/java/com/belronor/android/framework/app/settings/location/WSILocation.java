/*
 * Holds one place as a name plus a latitude and longitude, with flags, a state, an optional alias
 * and an optional long name. fromJson and toJson use the same keys, and createFromParcel reads
 * fields in exactly the order writeToParcel writes them. The copy constructors make new objects at
 * the same or a new position. equals is not overridden, so lists match these objects by identity,
 * while isSamePlace compares positions only.
 */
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
    /**
     * These are the values of the state field; a location read from JSON without a "state" key
     * gets 0, which is neither of them.
     */
    public static final int RECENT = 101;
    public static final int SAVED = 102;

    public static final Creator<WSILocation> CREATOR = new Creator<WSILocation>() {
        @Override
        public WSILocation createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: name, latitude, longitude, recent flag as 1
            // or 0, state, alias, default flag as 1 or 0, long name; changing one side alone
            // shifts every later field.
            WSILocation location = new WSILocation(in.readString(), in.readDouble(), in.readDouble());
            location.mRecentLocation = in.readInt() == 1;
            location.mRecentLocationState = in.readInt();
            location.mAlias = in.readString();
            location.mDefaultLocation = in.readInt() == 1;
            location.mLongDescription = in.readString();
            return location;
        }

        @Override
        public WSILocation[] newArray(int size) {
            return new WSILocation[size];
        }
    };

    private final String mShortDescription;
    private final double mLatitude;
    private final double mLongitude;
    private boolean mRecentLocation;
    private int mRecentLocationState;
    @Nullable
    private String mAlias;
    private boolean mDefaultLocation;
    @Nullable
    private String mLongDescription;

    public WSILocation(String shortDescription, double latitude, double longitude) {
        mShortDescription = shortDescription;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Copies every field at the same position, but the copy is a separate object, so List.indexOf
     * on the original's list does not find it.
     */
    public WSILocation(WSILocation location) {
        this(location, location.mLatitude, location.mLongitude);
    }

    /**
     * The location moved to another position.
     */
    WSILocation(WSILocation location, double latitude, double longitude) {
        // Only the position changes; name, flags, state, alias and long name carry over.
        this(location.mShortDescription, latitude, longitude);
        mRecentLocation = location.mRecentLocation;
        mRecentLocationState = location.mRecentLocationState;
        mAlias = location.mAlias;
        mDefaultLocation = location.mDefaultLocation;
        mLongDescription = location.mLongDescription;
    }

    static WSILocation fromJson(JSONObject json) throws JSONException {
        // name, latitude and longitude are required, and a missing one throws JSONException; the
        // other keys fall back to false, 0 or null.
        WSILocation location = new WSILocation(json.getString("name"), json.getDouble("latitude"), json.getDouble("longitude"));
        location.mRecentLocation = json.optBoolean("recent");
        location.mRecentLocationState = json.optInt("state");
        location.mAlias = json.optString("alias", null);
        location.mDefaultLocation = json.optBoolean("default");
        location.mLongDescription = json.optString("longName", null);
        return location;
    }

    JSONObject toJson() throws JSONException {
        // With org.json, put with a null value leaves the key out, so a null alias or long name is
        // not stored and fromJson reads it back as null.
        return new JSONObject().put("name", mShortDescription).put("latitude", mLatitude).put("longitude", mLongitude)
                .put("recent", mRecentLocation).put("state", mRecentLocationState)
                .put("alias", mAlias).put("default", mDefaultLocation).put("longName", mLongDescription);
    }

    /**
     * @return the name the user gave the place, or else its own short name
     */
    public String getShortDescription() {
        // An empty alias counts as none, so the place's own short name is returned instead.
        return mAlias != null && !mAlias.isEmpty() ? mAlias : mShortDescription;
    }

    /**
     * @param withAlias whether the name the user gave it comes first
     * @return the full name of the place
     */
    public String getLongDescription(boolean withAlias) {
        // Here any non-null alias wins, even an empty one; without an alias, the long name is used
        // when set and the short name otherwise.
        if (withAlias && mAlias != null) {
            return mAlias;
        }
        return mLongDescription == null ? mShortDescription : mLongDescription;
    }

    /**
     * @return whether the address names a place at a position
     */
    public static boolean isValid(@Nullable Address address) {
        // Both coordinates must be present and either the locality or the feature name set; a null
        // address is invalid.
        return address != null && address.hasLatitude() && address.hasLongitude()
                && (address.getLocality() != null || address.getFeatureName() != null);
    }

    /**
     * Takes the full name of the place from the address found there, when it names one.
     */
    public void improveLocationAddress(@Nullable Address address) {
        // getMaxAddressLineIndex is -1 when the address has no lines; in that case, or for an
        // invalid address, the long name is left unchanged.
        if (isValid(address) && address.getMaxAddressLineIndex() >= 0) {
            mLongDescription = address.getAddressLine(0);
        }
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public WLatLng getGeoPoint() {
        return new WLatLng(mLatitude, mLongitude);
    }

    public boolean isRecentLocation() {
        return mRecentLocation;
    }

    public void setRecentLocation(boolean recentLocation) {
        mRecentLocation = recentLocation;
    }

    public int getRecentLocationState() {
        return mRecentLocationState;
    }

    public void setRecentLocationState(int recentLocationState) {
        mRecentLocationState = recentLocationState;
    }

    /**
     * The name the user gave the location, if any.
     */
    public LocationId getLocationId() {
        // Wraps only the alias, so the id's alias is null for a location the user never named.
        return new LocationId(mAlias);
    }

    public void setAlias(@Nullable String alias) {
        mAlias = alias;
    }

    /**
     * @return whether it is the user's home location
     */
    public boolean isDefaultLocation() {
        return mDefaultLocation;
    }

    public void setDefaultLocation(boolean defaultLocation) {
        mDefaultLocation = defaultLocation;
    }

    /**
     * @return whether both are at the same place
     */
    public boolean isSamePlace(@Nullable WSILocation other) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so a place at
        // longitude -0.0 is not the same as one at 0.0; names and aliases play no part.
        return other != null && Double.compare(mLatitude, other.mLatitude) == 0
                && Double.compare(mLongitude, other.mLongitude) == 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mShortDescription);
        out.writeDouble(mLatitude);
        out.writeDouble(mLongitude);
        out.writeInt(mRecentLocation ? 1 : 0);
        out.writeInt(mRecentLocationState);
        out.writeString(mAlias);
        out.writeInt(mDefaultLocation ? 1 : 0);
        out.writeString(mLongDescription);
    }

    /** How the user names a location. */
    public static final class LocationId {
        @Nullable
        private final String mAlias;

        LocationId(@Nullable String alias) {
            mAlias = alias;
        }

        @Nullable
        public String getAlias() {
            return mAlias;
        }
    }

    @Override
    public String toString() {
        // Shows the place's own short name, never the alias, with the raw coordinates.
        return "WSILocation{" + mShortDescription + " " + mLatitude + "," + mLongitude + '}';
    }
}
