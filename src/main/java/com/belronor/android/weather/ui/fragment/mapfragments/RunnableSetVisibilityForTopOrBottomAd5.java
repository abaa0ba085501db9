package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

/**
 * Defers a top-or-bottom ad visibility change, with the view and value fixed when the runnable is
 * built.
 */
final class RunnableSetVisibilityForTopOrBottomAd5 implements Runnable {

    private final View view;
    private final int visibility;

    RunnableSetVisibilityForTopOrBottomAd5(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        WSIMapPageFragment._lambda$setVisibilityForTopOrBottomAd$5$WSIMapPageFragment(view, visibility);

    }
}
