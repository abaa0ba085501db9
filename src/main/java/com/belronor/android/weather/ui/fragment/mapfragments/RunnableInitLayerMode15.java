package com.belronor.android.weather.ui.fragment.mapfragments;

import com.belronor.mapsdk.map.WSIRasterLayerLoopTimes;

/**
 * Hands the fragment the loop-times object given at construction, whenever the runnable runs.
 */
final class RunnableInitLayerMode15 implements Runnable {

    private final WSIMapPageFragment fragment;
    private final WSIRasterLayerLoopTimes times;

    RunnableInitLayerMode15(WSIMapPageFragment fragment, WSIRasterLayerLoopTimes times) {
        this.fragment = fragment;
        this.times = times;
    }

    @Override
    public void run() {

        fragment._lambda$initLayerMode$14$WSIMapPageFragment(times);

    }
}
