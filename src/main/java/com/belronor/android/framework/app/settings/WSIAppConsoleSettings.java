package com.belronor.android.framework.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Whether the developers' console is on; the user turns it on, and it stays on.
 */
public class WSIAppConsoleSettings {
    private final SharedPreferences mPreferences;

    public WSIAppConsoleSettings(Context context, JSONObject file) {
        mPreferences = context.getSharedPreferences("console", Context.MODE_PRIVATE);
    }

    public void setEnabled(boolean enabled) {
        mPreferences.edit().putBoolean("enabled", enabled).apply();
    }
}
