package com.belronor.android.framework.app.settings.advertising;

/**
 * An ad placement: the ad network's id for it.
 */
public class Advertising {
    private final String id;

    public Advertising(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
