/*
 * Binds one raster layer overlay settings object to a click listener, so a click on the now label
 * reaches the fragment with the settings it was built for and the clicked view.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

import com.belronor.wxlib.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;

final class NowLabelClickListener implements View.OnClickListener {

    private final WSIMapPageFragment fragment;
    private final WSIMapRasterLayerOverlaySettings settings;

    NowLabelClickListener(WSIMapPageFragment fragment,
                                      WSIMapRasterLayerOverlaySettings settings) {
        this.fragment = fragment;
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        fragment.onNowLabelClick(settings, view);
    }
}
