package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

/**
 * Applies the visibility captured at construction, not whatever value is current when the runnable
 * executes.
 */
final class RunnableUpdateViewsVisibility3 implements Runnable {

    private final View view;
    private final int visibility;

    RunnableUpdateViewsVisibility3(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        WSIMapPageFragment._lambda$updateViewsVisibilityAccordingToFullScreenMode$3$WSIMapPageFragment(view, visibility);

    }
}
