package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

/**
 * Counterpart of variant 5 with identical captured state, calling a separate static handler.
 */
final class RunnableSetVisibilityForTopOrBottomAd6 implements Runnable {

    private final View view;
    private final int visibility;

    RunnableSetVisibilityForTopOrBottomAd6(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        WSIMapPageFragment._lambda$setVisibilityForTopOrBottomAd$6$WSIMapPageFragment(view, visibility);

    }
}
