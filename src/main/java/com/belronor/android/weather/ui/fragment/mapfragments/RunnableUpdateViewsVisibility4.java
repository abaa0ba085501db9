package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

/**
 * Same captured view and visibility as variant 3, routed to a separate static fragment handler.
 */
final class RunnableUpdateViewsVisibility4 implements Runnable {

    private final View view;
    private final int visibility;

    RunnableUpdateViewsVisibility4(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        WSIMapPageFragment._lambda$updateViewsVisibilityAccordingToFullScreenMode$4$WSIMapPageFragment(view, visibility);

    }
}
