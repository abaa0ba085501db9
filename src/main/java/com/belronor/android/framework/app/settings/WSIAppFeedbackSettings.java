package com.belronor.android.framework.app.settings;

import android.content.Context;

import org.json.JSONObject;

/**
 * How users send feedback: the "feedback" part of the settings file.
 */
public class WSIAppFeedbackSettings {
    private final JSONObject mFeedback;

    public WSIAppFeedbackSettings(Context context, JSONObject file) {
        mFeedback = WSIAppSettingsManager.part(file, "feedback");
    }

    public boolean isUserVoiceEnabled() {
        return mFeedback.optBoolean("userVoice");
    }

    /**
     * @return the UserVoice site of the app's feedback
     */
    public String getUserVoiceSite() {
        return mFeedback.optString("userVoiceSite");
    }

    public String getEmailName() {
        return mFeedback.optString("emailName");
    }

    public String getEmailDescription() {
        return mFeedback.optString("emailDescription");
    }

    public String getEmailAddress() {
        return mFeedback.optString("emailAddress");
    }
}
