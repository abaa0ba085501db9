package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

/**
 * Forwards every click to the owning fragment and keeps no state of its own.
 */
final class ClickListenerNew0 implements View.OnClickListener {

    private final WSIMapPageFragment fragment;

    ClickListenerNew0(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment._lambda$new$0$WSIMapPageFragment(view);
    }
}
