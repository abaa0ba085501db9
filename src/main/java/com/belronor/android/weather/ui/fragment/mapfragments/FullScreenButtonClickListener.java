package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

/**
 * Forwards full screen button clicks to the owning fragment and keeps no state of its own.
 */
final class FullScreenButtonClickListener implements View.OnClickListener {

    private final WSIMapPageFragment fragment;

    FullScreenButtonClickListener(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onFullScreenButtonClick(view);
    }
}
