package com.belronor.android.framework.app.settings.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.weather.R;
import com.belronor.wxlib.exception.ConnectionException;
import com.belronor.wxlib.exception.XmlParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The user's locations: the saved ones, which the settings file's "locations" start the app with,
 * the recent searches, and whether the current location is one of them or the device's own. What
 * the user changes is kept in the app's preferences.
 */
public class WSIAppLocationsSettings {
    private static final String PREFERENCES = "locations";
    private static final String STATIONARY = "stationary";
    private static final String RECENT = "recent";
    private static final String CURRENT = "current";
    private static final String GPS_CURRENT = "gpsCurrent";
    private static final String ALERTS = "alerts";
    private static final String GPS_ALERT = "gpsAlert";

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final List<WSILocation> mStationaryLocations;
    private final List<WSILocation> mRecentLocations;
    private final List<WSILocation> mAlertLocations;
    private final Collection<CurrentLocationChangeListener> mListeners = new CopyOnWriteArrayList<>();
    private final Collection<GPSLocationStateListener> mGpsListeners = new CopyOnWriteArrayList<>();
    private int mCurrentIndex;
    private boolean mGpsCurrent;
    private boolean mGpsAlert;
    private final Executor mNamingExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The device's position whose place was last looked up. */
    @Nullable
    private volatile String mNamingPosition;
    @Nullable
    private volatile GPSLocation mNamedGPSLocation;

    public WSIAppLocationsSettings(Context context, JSONObject file) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        JSONArray defaults = file.optJSONArray("locations");
        mStationaryLocations = read(mPreferences.getString(STATIONARY, defaults == null ? "[]" : defaults.toString()));
        mRecentLocations = read(mPreferences.getString(RECENT, "[]"));
        mCurrentIndex = mPreferences.getInt(CURRENT, 0);
        mGpsCurrent = mPreferences.getBoolean(GPS_CURRENT, false);
        mAlertLocations = read(mPreferences.getString(ALERTS, "[]"));
        mGpsAlert = mPreferences.getBoolean(GPS_ALERT, false);
    }

    private static List<WSILocation> read(String json) {
        List<WSILocation> locations = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                locations.add(WSILocation.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("unreadable locations " + json, e);
        }
        return locations;
    }

    private static String write(List<WSILocation> locations) {
        JSONArray array = new JSONArray();
        try {
            for (WSILocation location : locations) {
                array.put(location.toJson());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    private void save() {
        mPreferences.edit()
                .putString(STATIONARY, write(mStationaryLocations))
                .putString(RECENT, write(mRecentLocations))
                .putInt(CURRENT, mCurrentIndex)
                .putBoolean(GPS_CURRENT, mGpsCurrent)
                .putString(ALERTS, write(mAlertLocations))
                .putBoolean(GPS_ALERT, mGpsAlert)
                .apply();
    }

    private void currentChanged() {
        save();
        WSILocation current = getCurrentLocation();
        for (CurrentLocationChangeListener listener : mListeners) {
            listener.onCurrentLocationChanged(current);
        }
    }

    public List<WSILocation> getStationaryLocations() {
        return Collections.unmodifiableList(mStationaryLocations);
    }

    public List<WSILocation> getRecentLocations() {
        return Collections.unmodifiableList(mRecentLocations);
    }

    /**
     * @return the device's location, when the app may know it and the device does
     */
    @CheckForNull
    @SuppressLint("MissingPermission")
    public GPSLocation getGPSLocation() {
        if (!PermissionUtils.isLocationPermissionsGranted(mContext)) {
            return null;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location known = manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (known == null && manager != null) {
            known = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (known == null) {
            return null;
        }
        GPSLocation named = mNamedGPSLocation;
        if (named != null && named.getLatitude() == known.getLatitude() && named.getLongitude() == known.getLongitude()) {
            return named;
        }
        nameAfterNearestPlace(known.getLatitude(), known.getLongitude());
        return new GPSLocation(mContext.getString(R.string.current_location), known.getLatitude(), known.getLongitude());
    }

    /**
     * Looks up the place nearest to the device's position off the main thread, through the
     * location search service, and names the device's location after it; the GPS state listeners,
     * and the current location's while it is the device's, are told.
     */
    private void nameAfterNearestPlace(final double latitude, final double longitude) {
        final String position = latitude + "," + longitude;
        if (position.equals(mNamingPosition)) {
            return;
        }
        mNamingPosition = position;
        mNamingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<WSILocation> places;
                try {
                    places = WSIApp.from(mContext).getLocationSearchProvider().searchLocationByCoordinates(latitude, longitude);
                } catch (ConnectionException | XmlParseException e) {
                    ALog.e.tagMsg(WSIAppLocationsSettings.this, "the device's place is not known: ", e);
                    return;
                }
                if (places.isEmpty()) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNamedGPSLocation = new GPSLocation(places.get(0).getShortDescription(), latitude, longitude);
                        if (mGpsCurrent) {
                            currentChanged();
                        }
                        for (GPSLocationStateListener listener : mGpsListeners) {
                            listener.onGPSLocationObtained(mGpsCurrent);
                        }
                    }
                });
            }
        });
    }

    /**
     * @return the location the app shows: the device's when it follows it, else a saved one;
     * null while the device's is not known
     */
    @CheckForNull
    public WSILocation getCurrentLocation() {
        if (mGpsCurrent) {
            return getGPSLocation();
        }
        return mStationaryLocations.isEmpty() ? null
                : mStationaryLocations.get(Math.min(mCurrentIndex, mStationaryLocations.size() - 1));
    }

    public boolean isGPSLocationSetAsCurrent() {
        return mGpsCurrent;
    }

    public void setGPSLocationAsCurrent(boolean follow) {
        mGpsCurrent = follow;
        currentChanged();
    }

    /**
     * Follows the device's location, telling the GPS state listeners whether it is known.
     */
    public void setGPSLocationAsCurrent() {
        for (GPSLocationStateListener listener : mGpsListeners) {
            listener.onGPSLocationPreGet(true);
        }
        setGPSLocationAsCurrent(true);
        boolean obtained = getGPSLocation() != null;
        for (GPSLocationStateListener listener : mGpsListeners) {
            if (obtained) {
                listener.onGPSLocationObtained(true);
            } else {
                listener.onGPSLocationFailedObtain(true);
            }
        }
    }

    public boolean isGPSLocationSetAsAlert() {
        return mGpsAlert;
    }

    public void setGPSLocationAsAlert(boolean alert) {
        mGpsAlert = alert;
        save();
    }

    /**
     * @return whether the location was not an alert location yet
     */
    public boolean addAlertLocation(WSILocation location) {
        if (LocationUtils.isCurrentLocationExistsInStationList(location, mAlertLocations)) {
            return false;
        }
        mAlertLocations.add(location);
        save();
        return true;
    }

    public boolean isAlertLocation(WSILocation location) {
        return LocationUtils.isCurrentLocationExistsInStationList(location, mAlertLocations);
    }

    public void deleteAlertLocation(WSILocation location) {
        for (Iterator<WSILocation> alerts = mAlertLocations.iterator(); alerts.hasNext(); ) {
            if (alerts.next().isSamePlace(location)) {
                alerts.remove();
            }
        }
        save();
    }

    /**
     * Adds a location to the saved ones.
     */
    public void addStationaryLocation(WSILocation location) {
        mStationaryLocations.add(location);
        save();
    }

    /**
     * Deletes a saved location; the last one stays.
     *
     * @return whether it was deleted
     */
    public boolean deleteStationaryLocation(WSILocation location) {
        int index = mStationaryLocations.indexOf(location);
        if (index < 0 || mStationaryLocations.size() == 1) {
            return false;
        }
        WSILocation current = getCurrentLocation();
        mStationaryLocations.remove(index);
        deleteUnsavedAlertLocation(location);
        if (index < mCurrentIndex || index == mCurrentIndex && mCurrentIndex == mStationaryLocations.size()) {
            mCurrentIndex--;
        }
        if (current == location) {
            currentChanged();
        } else {
            save();
        }
        return true;
    }

    /**
     * Deletes the alert at the location's place once no saved location stands there.
     */
    private void deleteUnsavedAlertLocation(WSILocation location) {
        if (!LocationUtils.isCurrentLocationExistsInStationList(location, mStationaryLocations)) {
            deleteAlertLocation(location);
        }
    }

    /**
     * Puts a changed location, such as one pinpointed, in the place of the one it was made from;
     * its alert follows it.
     */
    public void updateLocation(WSILocation location, WSILocation changed) {
        int index = mStationaryLocations.indexOf(location);
        if (index < 0) {
            return;
        }
        boolean alert = isAlertLocation(location);
        mStationaryLocations.set(index, changed);
        if (alert) {
            deleteUnsavedAlertLocation(location);
            addAlertLocation(changed);
        }
        if (index == mCurrentIndex && !mGpsCurrent) {
            currentChanged();
        } else {
            save();
        }
    }

    /**
     * Gives a location the name the user chose.
     *
     * @param isNew whether the location is still to be added, so only the name changes
     */
    public void updateLocation(WSILocation location, String alias, boolean isNew) {
        location.setAlias(alias);
        if (!isNew) {
            save();
        }
    }

    /**
     * Moves the recent locations among the saved ones, but the current one, to the recent ones.
     */
    public void cleanStationaryLocations() {
        WSILocation current = getCurrentLocation();
        for (WSILocation location : new ArrayList<>(mStationaryLocations)) {
            if (location.getRecentLocationState() == WSILocation.RECENT && location != current) {
                mStationaryLocations.remove(location);
                mRecentLocations.remove(location);
                mRecentLocations.add(0, location);
            }
        }
        mCurrentIndex = current == null || mGpsCurrent ? Math.max(0, Math.min(mCurrentIndex, mStationaryLocations.size() - 1))
                : mStationaryLocations.indexOf(current);
        save();
    }

    /**
     * Moves a saved location to another place in the list; the current one stays current.
     */
    public void moveStationaryLocation(int from, int to) {
        WSILocation current = mGpsCurrent ? null : getCurrentLocation();
        mStationaryLocations.add(to, mStationaryLocations.remove(from));
        if (current != null) {
            mCurrentIndex = mStationaryLocations.indexOf(current);
        }
        save();
    }

    public void setStationaryLocationAsCurrent(WSILocation location) {
        int index = mStationaryLocations.indexOf(location);
        if (index >= 0) {
            mCurrentIndex = index;
            mGpsCurrent = false;
            currentChanged();
        }
    }

    /**
     * Keeps what changed in the saved locations, such as a recent one saved.
     */
    public void onStationLocationChanged() {
        currentChanged();
    }

    public void deleteRecentLocation(WSILocation location) {
        mRecentLocations.remove(location);
        save();
    }

    /**
     * @param notifyNow whether the listener is told the current location at once
     */
    public void registerCurrentLocationChangeListener(CurrentLocationChangeListener listener, boolean notifyNow) {
        mListeners.add(listener);
        if (notifyNow) {
            listener.onCurrentLocationChanged(getCurrentLocation());
        }
    }

    public void unregisterCurrentLocationChangeListener(@Nullable CurrentLocationChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * @param notifyNow whether the listener is told at once whether the device's location is known
     */
    public void registerGPSLocationStateListener(GPSLocationStateListener listener, boolean notifyNow) {
        mGpsListeners.add(listener);
        if (notifyNow && getGPSLocation() != null) {
            listener.onGPSLocationObtained(mGpsCurrent);
        } else if (notifyNow) {
            listener.onGPSLocationFailedObtain(mGpsCurrent);
        }
    }

    public void unregisterGPSLocationStateListener(GPSLocationStateListener listener) {
        mGpsListeners.remove(listener);
    }
}
