/*
 * Forwards each click on the view it is attached to to the fragment's map settings handler,
 * passing the clicked view unchanged.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

final class MapSettingsButtonClickListener implements View.OnClickListener {

    private final WSIMapPageFragment fragment;

    MapSettingsButtonClickListener(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onMapSettingsButtonClick(view);
    }
}
