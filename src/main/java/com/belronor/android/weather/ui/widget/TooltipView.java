package com.belronor.android.weather.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A short text shown for a while at a place of its parent, such as a quick pick's name.
 */
public class TooltipView extends AppCompatTextView {
    private static final long SHOWN_MILLIS = 2000;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        super.setText(text);
    }

    /**
     * Shows the tooltip with its top left corner at the place, in its parent's pixels.
     */
    public void showAtLocation(int x, int y) {
        setX(x);
        setY(y);
        setVisibility(VISIBLE);
        removeCallbacks(mHide);
        postDelayed(mHide, SHOWN_MILLIS);
    }
}
