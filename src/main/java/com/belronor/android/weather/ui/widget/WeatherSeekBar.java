package com.belronor.android.weather.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belronor.android.weather.R;

import javax.annotation.Nullable;

/**
 * The map's time bar: a seek bar whose thumb shows whether it is held, and which tells when a
 * touch on it begins.
 */
public class WeatherSeekBar extends AppCompatSeekBar {
    /**
     * Hears that a touch on the bar begins.
     */
    public interface OnThumbTouchListener {
        void onOnTouchStart();
    }

    @Nullable
    private OnThumbTouchListener mThumbTouchListener;

    public WeatherSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnThumbTouchListener(@Nullable OnThumbTouchListener listener) {
        mThumbTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mThumbTouchListener != null) {
            mThumbTouchListener.onOnTouchStart();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the held thumb while the bar is pressed, the plain one otherwise.
     */
    public void updateThumbIcon() {
        setThumb(getResources().getDrawable(isPressed() ? R.drawable.seekbar_thumb_pressed : R.drawable.seekbar_thumb));
    }
}
