package com.belronor.android.framework.app.settings.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.location.WSILocation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * The push alerts: which kinds the app offers and how far around a location they reach, from the
 * "pushAlerts" part of the settings file; which kinds the user turned on, kept in the app's
 * preferences once the changes are made known.
 */
public class WSIAppPushAlertsSettings {
    private final SharedPreferences mPreferences;
    private final Set<PushNotificationType> mSupported = EnumSet.noneOf(PushNotificationType.class);
    private final Map<PushNotificationType, Boolean> mEnabled = new EnumMap<>(PushNotificationType.class);
    private final int mRadiusMeters;
    private final JSONArray mLightningArea;

    WSIAppPushAlertsSettings(Context context, JSONObject file) {
        mPreferences = context.getSharedPreferences("alerts", Context.MODE_PRIVATE);
        JSONObject alerts = WSIAppSettingsManager.part(file, "pushAlerts");
        JSONArray types = alerts.optJSONArray("supported") == null ? new JSONArray() : alerts.optJSONArray("supported");
        for (int i = 0; i < types.length(); i++) {
            mSupported.add(PushNotificationType.valueOf(types.optString(i)));
        }
        mRadiusMeters = alerts.optInt("radiusMeters");
        mLightningArea = alerts.optJSONArray("lightningArea") == null ? new JSONArray() : alerts.optJSONArray("lightningArea");
        for (PushNotificationType type : PushNotificationType.values()) {
            mEnabled.put(type, mPreferences.getBoolean(type.name(), false));
        }
    }

    public boolean isAnyPushAlertsTypeSupported() {
        return !mSupported.isEmpty();
    }

    public boolean isPushAlertsTypeSupported(PushNotificationType type) {
        return mSupported.contains(type);
    }

    public boolean isPushAlertsTypeEnabled(PushNotificationType type) {
        return mEnabled.get(type);
    }

    public void setPushAlertsTypeEnable(PushNotificationType type, boolean enable) {
        mEnabled.put(type, enable);
    }

    /**
     * Keeps the kinds turned on and off since the last time.
     */
    public void notifyPushAlertsChanged() {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (Map.Entry<PushNotificationType, Boolean> type : mEnabled.entrySet()) {
            editor.putBoolean(type.getKey().name(), type.getValue());
        }
        editor.apply();
    }

    /**
     * @return whether lightning alerts are broadcast at the place: inside the settings file's
     * "lightningArea", its north, east, south and west edges
     */
    public boolean isInLightningArea(WSILocation location) {
        return mLightningArea.length() == 4
                && location.getLatitude() <= mLightningArea.optDouble(0) && location.getLongitude() <= mLightningArea.optDouble(1)
                && location.getLatitude() >= mLightningArea.optDouble(2) && location.getLongitude() >= mLightningArea.optDouble(3);
    }

    public int getRadiusMeters() {
        return mRadiusMeters;
    }
}
