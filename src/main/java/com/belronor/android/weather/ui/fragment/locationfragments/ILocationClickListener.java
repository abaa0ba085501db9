package com.belronor.android.weather.ui.fragment.locationfragments;

import com.belronor.android.framework.app.settings.location.WSILocation;

import javax.annotation.Nullable;

/**
 * Hears a tap on a row of a locations list.
 *
 * @see LocationMenuAdapter
 */
public interface ILocationClickListener {
    /**
     * @param location the row's location, or null for the device's location at position 0
     */
    void onLocationClick(int position, @Nullable WSILocation location);
}
