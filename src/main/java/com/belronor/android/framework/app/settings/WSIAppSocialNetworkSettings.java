package com.belronor.android.framework.app.settings;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the app's shares carry: the "social" part of the settings file.
 */
public class WSIAppSocialNetworkSettings {
    private final JSONObject social;

    public WSIAppSocialNetworkSettings(Context context, JSONObject file) {
        this.social = WSIAppSettingsManager.part(file, "social");
    }

    /**
     * @return the text a share ends with
     */
    public String getSocialActivitySignature() {
        return social.optString("signature");
    }

    public boolean isFacebookInitialized() {
        return social.optBoolean("facebook");
    }
}
