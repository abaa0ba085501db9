/*
 * Bridges the map types page's callback to the map page fragment: each reported map type,
 * including a repeat of the current one, is passed straight to the fragment.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import com.belronor.android.weather.ui.fragment.layerfragments.MapTypesPageFragment;
import com.belronor.mapsdk.map.WSIMapType;

final class MapTypeChangedListener implements MapTypesPageFragment.OnMapTypeChangedListener {
    private final WSIMapPageFragment fragment;

    MapTypeChangedListener(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapTypeChanged(WSIMapType mapType) {
        fragment.onMapTypeChanged(mapType);

    }
}
