package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.belronor.android.framework.app.settings.location.WSILocation;

/**
 * The badge of a location's weather alerts in the drawer and the location menu, hidden while the
 * location has none. No alerts reach the app yet, so it stays hidden.
 */
public class HeadlineAlert extends AppCompatTextView {
    public HeadlineAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(WSILocation location) {
        setVisibility(View.GONE);
    }
}
