package com.belronor.android.framework.app.settings;

import android.content.Context;

import org.json.JSONObject;

/**
 * How users send feedback: the "feedback" part of the settings file.
 */
public class WSIAppFeedbackSettings {
    private final JSONObject feedback;

    public WSIAppFeedbackSettings(Context context, JSONObject file) {
        this.feedback = WSIAppSettingsManager.part(file, "feedback");
    }

    public boolean isUserVoiceEnabled() {
        return feedback.optBoolean("userVoice");
    }

    /**
     * @return the UserVoice site of the app's feedback
     */
    public String getUserVoiceSite() {
        return feedback.optString("userVoiceSite");
    }

    public String getEmailName() {
        return feedback.optString("emailName");
    }

    public String getEmailDescription() {
        return feedback.optString("emailDescription");
    }

    public String getEmailAddress() {
        return feedback.optString("emailAddress");
    }
}
