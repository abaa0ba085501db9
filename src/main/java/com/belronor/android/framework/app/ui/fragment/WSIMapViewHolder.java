package com.belronor.android.framework.app.ui.fragment;

import android.view.ViewGroup;

import com.belronor.mapsdk.map.WSIMapView;
import com.belronor.wxlib.exception.GooglePlayServicesNotAvailableException;

/**
 * The host of the screens' map views.
 */
public interface WSIMapViewHolder {
    /**
     * Puts a map view following the settings mode's map settings into the container.
     *
     * @param newMap whether the view is the screen's own, or the one the host keeps for the mode
     */
    WSIMapView addMapView(ViewGroup container, int settingsMode, boolean newMap)
            throws GooglePlayServicesNotAvailableException;

    /**
     * Takes the map view out of the container; a screen's own view is done with.
     */
    void removeMapView(ViewGroup container, int settingsMode, WSIMapView mapView, boolean newMap);

    void handleGooglePlayServicesError(int errorCode);
}
