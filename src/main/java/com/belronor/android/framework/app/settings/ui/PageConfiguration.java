package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * One of the app's pages, as the settings file lists it.
 */
public class PageConfiguration {
    private final String title;
    private final DestinationEndPoint destination;
    private final int videoAd;

    public PageConfiguration(String title, DestinationEndPoint destination, int videoAd) {
        this.title = title;
        this.destination = destination;
        this.videoAd = videoAd;
    }

    public String getTitle() {
        return title;
    }

    public DestinationEndPoint getDestination() {
        return destination;
    }

    /**
     * @return 0 for no video ad on the page, 1 for a muted one
     */
    public int getVideoAd() {
        return videoAd;
    }
}
