/*
 * Connects the weather seek bar's thumb touch start callback to the map page fragment, calling its
 * updateSeekBarPopup each time a touch begins.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import com.belronor.android.weather.ui.widget.WeatherSeekBar;

final class SeekBarThumbTouchListener implements WeatherSeekBar.OnThumbTouchListener {

    private final WSIMapPageFragment fragment;

    SeekBarThumbTouchListener(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOnTouchStart() {
        fragment.updateSeekBarPopup();
    }
}
