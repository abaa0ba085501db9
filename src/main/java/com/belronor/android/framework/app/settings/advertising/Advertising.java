package com.belronor.android.framework.app.settings.advertising;

/**
 * An ad placement: the ad network's id for it.
 */
public class Advertising {
    private final String mId;

    public Advertising(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
