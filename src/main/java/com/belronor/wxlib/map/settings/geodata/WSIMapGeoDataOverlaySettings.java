/*
 * Builds the overlay list once from the "map" part of the settings file, and loads the ids of the
 * enabled overlays from a preferences file kept for the settings mode. Lookups and checks use only
 * the list and the in-memory id set. Turning an overlay on or off changes that set, writes a copy
 * of it back, and then tells each listener except the one given.
 */
package com.belronor.wxlib.map.settings.geodata;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The geo overlays of a map, from the "map" part of the settings file, and those turned on, kept
 * per settings mode. The map hears of each change.
 */
public class WSIMapGeoDataOverlaySettings {
    /**
     * Hears that an overlay was turned on or off.
     */
    public interface Listener {
        void onGeoOverlayEnabledChanged(GeoOverlay overlay, boolean enabled);
    }

    /**
     * The overlays the map offers.
     */
    public static class GeoOverlays {
        private final List<GeoOverlay> mAvailable = new ArrayList<>();

        public List<GeoOverlay> getAvailableGeoOverlays() {
            return Collections.unmodifiableList(mAvailable);
        }
    }

    private final SharedPreferences mPreferences;
    private final GeoOverlays mGeoOverlays = new GeoOverlays();
    private final Set<String> mEnabled;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();

    public WSIMapGeoDataOverlaySettings(Context context, JSONObject file, int settingsMode) {
        // Each settings mode has its own preferences file, so mode 2 reads "map_2" and its enabled
        // overlays stay apart from those of other modes.
        mPreferences = context.getSharedPreferences("map_" + settingsMode, Context.MODE_PRIVATE);
        JSONArray overlays = WSIAppSettingsManager.part(file, "map").optJSONArray("overlays");
        // A missing "overlays" array fails the null check in the loop condition and leaves the
        // list empty.
        for (int i = 0; overlays != null && i < overlays.length(); i++) {
            mGeoOverlays.mAvailable.add(new GeoOverlay(overlays.optJSONObject(i)));
        }
        // Copies the stored set, because the set that getStringSet returns must not be changed;
        // add and remove work on this copy.
        mEnabled = new HashSet<>(mPreferences.getStringSet("overlays", Collections.<String>emptySet()));
    }

    public GeoOverlays getGeoOverlays() {
        return mGeoOverlays;
    }

    @CheckForNull
    public GeoOverlay getGeoOverlay(String id) {
        // A linear search by id; it returns null when no overlay has that id.
        for (GeoOverlay overlay : mGeoOverlays.mAvailable) {
            if (overlay.getId().equals(id)) {
                return overlay;
            }
        }
        return null;
    }

    public boolean isGeoOverlayEnabled(GeoOverlay overlay) {
        return mEnabled.contains(overlay.getId());
    }

    /**
     * @param except a listener not to tell, such as the caller's own; null tells them all
     */
    public void setGeoOverlayEnabled(GeoOverlay overlay, boolean enabled, @Nullable Listener except) {
        // Returns early when the state would not change, so a repeated call neither writes nor
        // notifies.
        if (enabled == isGeoOverlayEnabled(overlay)) {
            return;
        }
        if (enabled) {
            mEnabled.add(overlay.getId());
        } else {
            mEnabled.remove(overlay.getId());
        }
        // Stores a new copy of the set; apply() does the write in the background.
        mPreferences.edit().putStringSet("overlays", new HashSet<>(mEnabled)).apply();
        // The copy-on-write list lets a listener add or remove listeners during this loop, and
        // those changes count from the next call.
        for (Listener listener : mListeners) {
            if (listener != except) {
                listener.onGeoOverlayEnabledChanged(overlay, enabled);
            }
        }
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }
}
