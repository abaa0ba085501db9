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
    private final SharedPreferences preferences;
    private final Set<PushNotificationType> supported = EnumSet.noneOf(PushNotificationType.class);
    private final Map<PushNotificationType, Boolean> enabled = new EnumMap<>(PushNotificationType.class);
    private final int radiusMeters;
    private final JSONArray lightningArea;

    WSIAppPushAlertsSettings(Context context, JSONObject file) {
        this.preferences = context.getSharedPreferences("alerts", Context.MODE_PRIVATE);
        JSONObject alerts = WSIAppSettingsManager.part(file, "pushAlerts");
        JSONArray types = alerts.optJSONArray("supported") == null ? new JSONArray() : alerts.optJSONArray("supported");
        for (int i = 0; i < types.length(); i++) {
            supported.add(PushNotificationType.valueOf(types.optString(i)));
        }
        this.radiusMeters = alerts.optInt("radiusMeters");
        this.lightningArea = alerts.optJSONArray("lightningArea") == null ? new JSONArray() : alerts.optJSONArray("lightningArea");
        for (PushNotificationType type : PushNotificationType.values()) {
            enabled.put(type, preferences.getBoolean(type.name(), false));
        }
    }

    public boolean isAnyPushAlertsTypeSupported() {
        return !supported.isEmpty();
    }

    public boolean isPushAlertsTypeSupported(PushNotificationType type) {
        return supported.contains(type);
    }

    public boolean isPushAlertsTypeEnabled(PushNotificationType type) {
        return enabled.get(type);
    }

    public void setPushAlertsTypeEnable(PushNotificationType type, boolean enable) {
        enabled.put(type, enable);
    }

    /**
     * Keeps the kinds turned on and off since the last time.
     */
    public void notifyPushAlertsChanged() {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<PushNotificationType, Boolean> type : enabled.entrySet()) {
            editor.putBoolean(type.getKey().name(), type.getValue());
        }
        editor.apply();
    }

    /**
     * @return whether lightning alerts are broadcast at the place: inside the settings file's
     * "lightningArea", its north, east, south and west edges
     */
    public boolean isInLightningArea(WSILocation location) {
        return lightningArea.length() == 4
                && location.getLatitude() <= lightningArea.optDouble(0) && location.getLongitude() <= lightningArea.optDouble(1)
                && location.getLatitude() >= lightningArea.optDouble(2) && location.getLongitude() >= lightningArea.optDouble(3);
    }

    public int getRadiusMeters() {
        return radiusMeters;
    }
}
