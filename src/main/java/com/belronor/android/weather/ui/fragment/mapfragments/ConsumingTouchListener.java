package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes every touch, so it does not reach the map under the view.
 */
final class ConsumingTouchListener implements View.OnTouchListener {

    /**
     * Stateless, so one shared instance serves every view.
     */
    static final View.OnTouchListener INSTANCE = new ConsumingTouchListener();

    private ConsumingTouchListener() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the touch event.
        return true;
    }
}
