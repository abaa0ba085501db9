package com.weather.pangea;

import android.content.Context;
import android.content.res.AssetManager;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;

import org.greenrobot.eventbus.EventBus;

import net.jcip.annotations.Immutable;

/**
 * What the engine's layers and renderers share on one map: the event bus the map posts its camera,
 * time and frame events on, the projection, the assets, how many tiles a layer caches, and how
 * far from a touch, in pixels, a feature still counts as touched.
 */
@Immutable
public class PangeaConfig {
    private static final int DEFAULT_TILE_CACHE_SIZE = 128;
    private static final float DEFAULT_TOUCH_PADDING_DP = 10f;

    private final EventBus eventBus;
    private final AssetManager assetManager;
    private final PangeaCoordProvider coordProvider = new PangeaCoordProvider();
    private final int touchPadding;

    public PangeaConfig(Context context, EventBus eventBus) {
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
        this.assetManager = context.getAssets();
        this.touchPadding = Math.round(DEFAULT_TOUCH_PADDING_DP * context.getResources().getDisplayMetrics().density);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public PangeaCoordProvider getCoordProvider() {
        return coordProvider;
    }

    public int getTileCacheSize() {
        return DEFAULT_TILE_CACHE_SIZE;
    }

    public int getTouchPadding() {
        return touchPadding;
    }
}
