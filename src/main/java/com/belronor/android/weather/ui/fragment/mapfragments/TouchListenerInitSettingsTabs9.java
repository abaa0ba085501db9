package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.MotionEvent;
import android.view.View;

final class TouchListenerInitSettingsTabs9 implements View.OnTouchListener {

    /**
     * Same shared stateless pattern as variant 8, routed to a separate static handler.
     */
    static final View.OnTouchListener INSTANCE = new TouchListenerInitSettingsTabs9();

    private TouchListenerInitSettingsTabs9() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return WSIMapPageFragment._lambda$initSettingsTabs$9$WSIMapPageFragment(view, motionEvent);
    }
}
