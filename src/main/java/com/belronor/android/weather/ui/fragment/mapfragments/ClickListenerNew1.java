package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

/**
 * Same forwarding as ClickListenerNew0, but to a separate fragment handler.
 */
final class ClickListenerNew1 implements View.OnClickListener {

    private final WSIMapPageFragment fragment;

    ClickListenerNew1(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment._lambda$new$1$WSIMapPageFragment(view);
    }
}
