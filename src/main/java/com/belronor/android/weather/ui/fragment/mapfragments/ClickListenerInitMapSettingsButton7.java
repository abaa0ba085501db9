package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

/**
 * Forwards settings-button clicks, including the clicked view, to the fragment.
 */
final class ClickListenerInitMapSettingsButton7 implements View.OnClickListener {

    private final WSIMapPageFragment fragment;

    ClickListenerInitMapSettingsButton7(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment._lambda$initMapSettingsButton$7$WSIMapPageFragment(view);
    }
}
