package com.belronor.android.framework.app.settings;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's settings, one object per settings class. Each is made on first use from the settings
 * file the app ships, res/raw/app_settings, and keeps what the user changes in the app's
 * preferences. A settings class takes the context and the file's JSON in its constructor; a map
 * settings class takes the map's settings mode as well, and has one object per mode.
 */
public class WSIAppSettingsManager {
    private final Context mContext;
    private final JSONObject mFile;
    private final Map<Class<?>, Object> mSettings = new HashMap<>();
    private final Map<String, Object> mMapSettings = new HashMap<>();

    public WSIAppSettingsManager(Context context, int settingsFile) {
        mContext = context;
        try (InputStream input = context.getResources().openRawResource(settingsFile);
             Scanner scanner = new Scanner(input, "UTF-8").useDelimiter("\\A")) {
            mFile = new JSONObject(scanner.next());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("the app's settings file cannot be read", e);
        }
    }

    /**
     * @return the named part of the settings file, empty where the file has none
     */
    public static JSONObject part(JSONObject file, String name) {
        JSONObject part = file.optJSONObject(name);
        return part == null ? new JSONObject() : part;
    }

    public synchronized <T> T getSettings(Class<T> type) {
        Object found = mSettings.get(type);
        if (found == null) {
            try {
                found = type.getConstructor(Context.class, JSONObject.class).newInstance(mContext, mFile);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no settings of " + type, e);
            }
            mSettings.put(type, found);
        }
        return type.cast(found);
    }

    public synchronized <T> T getMapSettings(Class<T> type, int settingsMode) {
        String key = type.getName() + "#" + settingsMode;
        Object found = mMapSettings.get(key);
        if (found == null) {
            try {
                found = type.getConstructor(Context.class, JSONObject.class, int.class).newInstance(mContext, mFile, settingsMode);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no map settings of " + type, e);
            }
            mMapSettings.put(key, found);
        }
        return type.cast(found);
    }
}
