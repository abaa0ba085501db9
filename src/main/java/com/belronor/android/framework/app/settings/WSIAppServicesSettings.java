package com.belronor.android.framework.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The addresses of the services the app asks, by service name. The settings file gives them;
 * one set in the "services" preferences, such as a test service on this machine, comes first.
 */
public class WSIAppServicesSettings {
    private final SharedPreferences mPreferences;
    private final JSONObject mServices;

    public WSIAppServicesSettings(Context context, JSONObject file) {
        mPreferences = context.getSharedPreferences("services", Context.MODE_PRIVATE);
        mServices = WSIAppSettingsManager.part(file, "services");
    }

    /**
     * @return the service's base address, empty where none is set
     */
    public String getServiceUrl(String service) {
        return mPreferences.getString(service, mServices.optString(service));
    }
}
