package com.belronor.wxlib.map.settings.rasterlayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;

/**
 * The weather layers of a map, from the "map" part of the settings file, and the one it shows,
 * which the user's choice, kept per settings mode, replaces; and whether it loops, which the map
 * screens set. The map hears of each change.
 */
public class WSIMapRasterLayerOverlaySettings {
    /**
     * Hears of the changes of the layer shown and of its display mode.
     */
    public interface Listener {
        void onCurrentLayerChanged(Layer layer);

        void onCurrentLayerDataDisplayModeChanged(LayerDataDisplayMode mode);
    }

    private final SharedPreferences mPreferences;
    private final List<Layer> mLayers = new ArrayList<>();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    @CheckForNull
    private Layer mCurrentLayer;
    private LayerDataDisplayMode mDataDisplayMode = LayerDataDisplayMode.STATIC;

    public WSIMapRasterLayerOverlaySettings(Context context, JSONObject file, int settingsMode) {
        mPreferences = context.getSharedPreferences("map_" + settingsMode, Context.MODE_PRIVATE);
        JSONObject map = WSIAppSettingsManager.part(file, "map");
        JSONArray layers = map.optJSONArray("layers");
        for (int i = 0; layers != null && i < layers.length(); i++) {
            mLayers.add(new Layer(layers.optJSONObject(i)));
        }
        mCurrentLayer = getLayer(mPreferences.getString("layer", map.optString("currentLayer")));
        if (mCurrentLayer == null && !mLayers.isEmpty()) {
            mCurrentLayer = mLayers.get(0);
        }
    }

    public List<Layer> getLayers() {
        return Collections.unmodifiableList(mLayers);
    }

    @CheckForNull
    public Layer getLayer(String id) {
        for (Layer layer : mLayers) {
            if (layer.getId().equals(id)) {
                return layer;
            }
        }
        return null;
    }

    @CheckForNull
    public Layer getCurrentLayer() {
        return mCurrentLayer;
    }

    public void setCurrentMapLayer(Layer layer) {
        if (layer.equals(mCurrentLayer)) {
            return;
        }
        mCurrentLayer = layer;
        mPreferences.edit().putString("layer", layer.getId()).apply();
        for (Listener listener : mListeners) {
            listener.onCurrentLayerChanged(layer);
        }
    }

    /**
     * @return whether the layer shown loops through its times
     */
    public boolean isLoopingAvailable() {
        return mCurrentLayer != null && mCurrentLayer.isLooping();
    }

    public void setCurrentLayerDataDisplayMode(LayerDataDisplayMode mode) {
        if (mode == mDataDisplayMode) {
            return;
        }
        mDataDisplayMode = mode;
        for (Listener listener : mListeners) {
            listener.onCurrentLayerDataDisplayModeChanged(mode);
        }
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }
}
