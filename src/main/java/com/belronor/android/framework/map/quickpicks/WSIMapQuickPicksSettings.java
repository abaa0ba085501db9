package com.belronor.android.framework.map.quickpicks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The map page's quick picks by position, from the "quickPicks" of the settings file's "map"
 * part, or as the user last arranged them, which the preferences keep.
 */
public class WSIMapQuickPicksSettings {
    private final SharedPreferences mPreferences;
    private final String mDefaults;

    public WSIMapQuickPicksSettings(Context context, JSONObject file) {
        mPreferences = context.getSharedPreferences("quick_picks", Context.MODE_PRIVATE);
        JSONArray defaults = WSIAppSettingsManager.part(file, "map").optJSONArray("quickPicks");
        mDefaults = defaults == null ? "[]" : defaults.toString();
    }

    /**
     * @return a new copy of the quick picks, keyed by position; a cleared position has none
     */
    public SparseArray<QuickPick> getQuickPicks() {
        SparseArray<QuickPick> quickPicks = new SparseArray<>();
        try {
            JSONArray saved = new JSONArray(mPreferences.getString("quickPicks", mDefaults));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject item = saved.optJSONObject(i);
                if (item != null) {
                    quickPicks.put(item.optInt("position", i), new QuickPick(item.getInt("type"), item.getString("id")));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("unreadable quick picks", e);
        }
        return quickPicks;
    }

    public void updateQuickPicks(SparseArray<QuickPick> quickPicks) {
        JSONArray saved = new JSONArray();
        try {
            for (int i = 0; i < quickPicks.size(); i++) {
                QuickPick quickPick = quickPicks.valueAt(i);
                saved.put(new JSONObject().put("position", quickPicks.keyAt(i)).put("type", quickPick.getType())
                        .put("id", quickPick.getId()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mPreferences.edit().putString("quickPicks", saved.toString()).apply();
    }
}
