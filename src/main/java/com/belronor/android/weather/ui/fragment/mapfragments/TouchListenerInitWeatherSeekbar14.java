package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.MotionEvent;
import android.view.View;

final class TouchListenerInitWeatherSeekbar14 implements View.OnTouchListener {

    /**
     * Stateless, so one shared instance serves every view.
     */
    static final View.OnTouchListener INSTANCE = new TouchListenerInitWeatherSeekbar14();

    private TouchListenerInitWeatherSeekbar14() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the touch event.
        return WSIMapPageFragment._lambda$initWeatherSeekbar$13$WSIMapPageFragment(view, motionEvent);
    }
}
