/*
 * Defers a now label reposition: the loop times captured at construction are handed to the
 * fragment only when run is called, not when created.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import com.belronor.mapsdk.map.WSIRasterLayerLoopTimes;

final class RunnableUpdateNowLabelPosition implements Runnable {

    private final WSIMapPageFragment fragment;
    private final WSIRasterLayerLoopTimes times;

    RunnableUpdateNowLabelPosition(WSIMapPageFragment fragment, WSIRasterLayerLoopTimes times) {
        this.fragment = fragment;
        this.times = times;
    }

    @Override
    public void run() {

        fragment.updateNowLabelPosition(times);

    }
}
