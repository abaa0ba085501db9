package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * One of the app's pages, as the settings file lists it.
 */
public class PageConfiguration {
    private final String mTitle;
    private final DestinationEndPoint mDestination;
    private final int mVideoAd;

    public PageConfiguration(String title, DestinationEndPoint destination, int videoAd) {
        mTitle = title;
        mDestination = destination;
        mVideoAd = videoAd;
    }

    public String getTitle() {
        return mTitle;
    }

    public DestinationEndPoint getDestination() {
        return mDestination;
    }

    /**
     * @return 0 for no video ad on the page, 1 for a muted one
     */
    public int getVideoAd() {
        return mVideoAd;
    }
}
