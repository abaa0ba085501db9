package com.belronor.android.framework.app.settings.advertising;

import android.content.Context;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

import org.json.JSONObject;

/**
 * Whether the app shows ads: the "advertising" part of the settings file.
 */
public class WSIAppAdvertisingSettings {
    private final JSONObject mAdvertising;

    public WSIAppAdvertisingSettings(Context context, JSONObject file) {
        mAdvertising = WSIAppSettingsManager.part(file, "advertising");
    }

    /**
     * @return the banner's placement
     */
    public Advertising getBannerAd() {
        return new Advertising(WSIAppSettingsManager.part(mAdvertising, "banner").optString("id"));
    }

    public boolean shouldDisplayAdvertising() {
        return mAdvertising.optBoolean("enabled");
    }

    /**
     * @return where the video ads come from; empty when the app plays none
     */
    public String getVideoAdsURL() {
        return mAdvertising.optString("videoAdsURL");
    }
}
