/*
 * Relays play button check changes, with the button and its new checked state, to a static handler
 * on the map page fragment.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import android.widget.CompoundButton;

import com.belronor.wxlib.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;

final class PlayButtonCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * The only state kept here; the static handler needs no fragment instance.
     */
    private final WSIMapRasterLayerOverlaySettings settings;

    PlayButtonCheckedChangeListener(WSIMapRasterLayerOverlaySettings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        WSIMapPageFragment.onPlayButtonCheckedChanged(settings, buttonView, isChecked);
    }
}
