package com.belronor.android.framework.app.settings;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the app's shares carry: the "social" part of the settings file.
 */
public class WSIAppSocialNetworkSettings {
    private final JSONObject mSocial;

    public WSIAppSocialNetworkSettings(Context context, JSONObject file) {
        mSocial = WSIAppSettingsManager.part(file, "social");
    }

    /**
     * @return the text a share ends with
     */
    public String getSocialActivitySignature() {
        return mSocial.optString("signature");
    }

    public boolean isFacebookInitialized() {
        return mSocial.optBoolean("facebook");
    }
}
