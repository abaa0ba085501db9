/*
 * Owns a MapGraphics that exists only between initialize and destroy, and serializes all access to
 * it through one lock. Layer and particle operations require it to exist and fail the state check
 * otherwise. Screen bounds may arrive at any time: they are stored, then projected onto the
 * graphics either at once or when initialize later creates them.
 */
package com.weather.pangea.render.tile;

import android.content.res.AssetManager;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.graphics.Layer;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapRect;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.map.PangeaCoordProvider;

import javax.annotation.Nullable;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

/**
 * Handles interactions with the map graphics but wraps the graphics so it can be null.
 *
 */
@ThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class GraphicsWrapper {

    private final Object lock = new Object();
    @GuardedBy("lock")
    private MapGraphics mapGraphics;
    @GuardedBy("lock")
    private PangeaCoordProvider pangeaCoordProvider;
    @Nullable
    @GuardedBy("lock")
    private LatLngBounds screenBounds;

    @GuardedBy("lock")
    private void checkGraphicsInitialized() {
        // Used by addLayer, removeLayer, createParticleSystem and getMapGraphics; setScreenBounds
        // and destroy skip their work instead of failing.
        Preconditions.checkState(mapGraphics != null,
                "cannot modify layer before initializing graphics or after destroying the graphics");
    }

    void addLayer(Layer renderLayer) {
        synchronized (lock) {
            checkGraphicsInitialized();
            mapGraphics.addLayer(renderLayer);
        }
    }

    @VisibleForTesting
    MapGraphics createGraphics(AssetManager assetManager) {
        // this method is broken out to allow for testing
        return new MapGraphics(assetManager);
    }

    MapGraphics.ParticleSystem createParticleSystem(String particleXml) {
        synchronized (lock) {
            checkGraphicsInitialized();
            // Held under the lock so destroy cannot run while the particle system is being
            // created.
            return mapGraphics.createParticleSystemWithXML(particleXml);
        }
    }

    void destroy() {
        synchronized (lock) {
            // Calling destroy again, or before initialize, does nothing.
            if (mapGraphics != null) {
                mapGraphics.destroy();
                mapGraphics = null;
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    MapGraphics getMapGraphics() {
        synchronized (lock) {
            checkGraphicsInitialized();
            return mapGraphics;
        }
    }

    void initialize(PangeaConfig mapConfig) {
        synchronized (lock) {
            // The coord provider comes from this config and is used for every projection
            // afterwards, including later setScreenBounds calls.
            pangeaCoordProvider = mapConfig.getCoordProvider();
            mapGraphics = createGraphics(mapConfig.getAssetManager());

            //the world bounds cover the full latitude and longitude range
            LatLng nePoint = new LatLng(90.0, 180.0);
            LatLng swPoint = new LatLng(-90.0, -180.0);
            LatLngBounds fullBounds = new LatLngBounds(nePoint, swPoint);
            // The world rect is projected on each initialize, so it always matches the coord
            // provider just taken from the config.
            MapRect worldBounds = pangeaCoordProvider.getProjectedRectForLatLngBounds(fullBounds);
            mapGraphics.setWorldBounds(worldBounds);
            // Replays bounds that were set while no graphics existed, so the new graphics start
            // with the latest screen area instead of none.
            if (screenBounds != null) {
                MapRect projectedScreenBounds = pangeaCoordProvider.getProjectedRectForLatLngBounds(screenBounds);
                mapGraphics.setScreenBounds(projectedScreenBounds);
            }
        }
    }

    void removeLayer(Layer renderLayer) {
        synchronized (lock) {
            checkGraphicsInitialized();
            mapGraphics.removeLayer(renderLayer);
        }
    }

    void setScreenBounds(LatLngBounds screenBounds) {
        synchronized (lock) {
            this.screenBounds = screenBounds;
            // screenBounds is saved even if mapGraphics isn't initialized so that it can be set
            // later if initialized after screenBounds are set.
            if (mapGraphics != null) {
                MapRect projectedScreenBounds =
                        pangeaCoordProvider.getProjectedRectForLatLngBounds(this.screenBounds);
                mapGraphics.setScreenBounds(projectedScreenBounds);
            }
        }
    }
}
