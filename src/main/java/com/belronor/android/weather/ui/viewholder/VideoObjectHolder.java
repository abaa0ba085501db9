package com.belronor.android.weather.ui.viewholder;

/**
 * A list row that plays a video: told when its list goes away, so that it stops.
 */
public interface VideoObjectHolder {
    void onDetachedFromParent();
}
