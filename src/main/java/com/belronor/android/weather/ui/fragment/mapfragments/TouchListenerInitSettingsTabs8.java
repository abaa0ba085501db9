package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.MotionEvent;
import android.view.View;

final class TouchListenerInitSettingsTabs8 implements View.OnTouchListener {

    /**
     * Shared stateless instance. The static handler's boolean decides whether the touch is
     * consumed.
     */
    static final View.OnTouchListener INSTANCE = new TouchListenerInitSettingsTabs8();

    private TouchListenerInitSettingsTabs8() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return WSIMapPageFragment._lambda$initSettingsTabs$8$WSIMapPageFragment(view, motionEvent);
    }
}
