/*
 * Stand-in for ExoPlayer 2's player view, which no registry here serves: the project uses it only
 * as the view a video ad plays in. It shows nothing but its background.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SimpleExoPlayerView extends FrameLayout {
    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
