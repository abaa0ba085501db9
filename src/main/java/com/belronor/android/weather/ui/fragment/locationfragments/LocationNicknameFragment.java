package com.belronor.android.weather.ui.fragment.locationfragments;

import android.os.Bundle;

import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * The pinpoint screen of LOCATION_NICKNAME: a location's place on the map and its nickname,
 * saved as the screen closes. A nickname another location has keeps the screen open with the
 * duplicate warning.
 */
public class LocationNicknameFragment extends AbstractLocationPinpointFragment {
    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATION_NICKNAME;
    }

    @Override
    public boolean popInternalBackStack(Bundle arguments) {
        // without a location there is nothing to save
        mFragmentStatePreservingNeeded = mLocation != null;
        return !handleFragmentStateIfNeeded() || super.popInternalBackStack(arguments);
    }
}
