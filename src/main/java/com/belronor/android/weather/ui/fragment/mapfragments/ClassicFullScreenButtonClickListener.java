package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

/**
 * Forwards full screen button clicks in classic themes, which navigate to the map instead.
 */
final class ClassicFullScreenButtonClickListener implements View.OnClickListener {

    private final WSIMapPageFragment fragment;

    ClassicFullScreenButtonClickListener(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onClassicFullScreenButtonClick(view);
    }
}
