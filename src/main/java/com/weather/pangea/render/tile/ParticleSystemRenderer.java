package com.weather.pangea.render.tile;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.VisibleForTesting;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.MapTileLayer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.render.GraphicsLayerRenderer;

import javax.annotation.CheckForNull;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

/**
 * Renders a particle system to a Pangea graphics map.  Initialize the receiver with a particle
 * system asset.
 */
@ThreadSafe
public class ParticleSystemRenderer implements TileRenderer, GraphicsLayerRenderer {

    /**
     * Passed to the generator's duration scale: 30 while the map zooms, reset to 1 when zooming
     * ends.
     */
    private static final float NORMAL_DURATION_SCALE = 1.0f;
    private static final float ZOOMING_DURATION_SCALE = 30.0f;

    /**
     * Guards the renderer's state.
     */
    private final Object lock = new Object();

    /**
     * The current level of detail
     */
    @GuardedBy("lock")
    private int levelOfDetail = -1;

    /**
     * The current time
     */
    @GuardedBy("lock")
    private long currentTime = -1;

    /**
     * Builds the bitmaps passed to the particle system.
     */
    @GuardedBy("lock")
    private final ParticleSystemBitmapManager bitmapManager;

    /**
     * The particle system managed by this renderer.
     */
   private final ParticleSystemWrapper particleSystem;

    /**
     * The globe graphics.
     */
    private final GraphicsWrapper pangeaGraphics;

    /**
     * @param particleConfigAsset
     *      The name of the particle system configuration file, e.g. my_particlesystem.json
     */
    public ParticleSystemRenderer(final String particleConfigAsset) {
        this(particleConfigAsset, new GraphicsWrapper(), new ParticleSystemBitmapManager());
    }

    /**
     * @param particleConfigAsset
     *      The name of the particle system configuration file, e.g. my_particlesystem.json
     */
    @VisibleForTesting
    ParticleSystemRenderer(
            final String particleConfigAsset,
            final GraphicsWrapper wrapper,
            final ParticleSystemBitmapManager bitmapManager) {
        // The wrapper creates its particle system through this same GraphicsWrapper, so the
        // graphics must be initialized first.
        this.particleSystem = new ParticleSystemWrapper(particleConfigAsset, wrapper);
        this.pangeaGraphics = wrapper;
        this.bitmapManager = bitmapManager;
    }

    /**
     * Verifies that the graphics layer is initialized and ready for use.
     *
     * @throws IllegalStateException If the graphics layer is not ready for use
     */
    @GuardedBy("lock")
    private void checkGraphicsInitialized() {
        // Checks only that a system was created. A system that loaded as invalid still passes.
        Preconditions.checkState(particleSystem.isInitialized(), "cannot modify layer before initializing graphics or after destroying the graphics");
    }

    /**
     * Placeholder tiles are ignored by this renderer.
     *
     * @param dataTile        The requested tile
     * @param placeholderTile The tile to use in place of the requested tile
     */
    @Override
    public void addTileWithPlaceholder(final DataTile dataTile, final DataTile placeholderTile) {
        // Placeholder tiles are not supported.
    }

    @Override
    public void addTiles(final Iterable<DataTile> dataTiles) {
        Preconditions.checkNotNull(dataTiles, "dataTile cannot be null");
        // This is set under the lock, but applyBatchUpdates runs after the lock is released and
        // takes the lock again itself.
        boolean refreshBitmap = false;

        synchronized (lock) {
            // Add the tiles.  Request a new bitmap if any of them are part of the series
            // we are currently displaying.

            checkGraphicsInitialized();

            for (DataTile dataTile : dataTiles) {
                bitmapManager.addTile(dataTile);

                // Tiles for other times or levels are stored but trigger no upload. One matching
                // tile is enough to trigger it.
                refreshBitmap |= dataTile.getZoom() == levelOfDetail && dataTile.getCurrentTime() == currentTime;
            }
        }

        if (refreshBitmap) {
            applyBatchUpdates();
        }
    }

    @Override
    public void applyBatchUpdates() {
        synchronized (lock) {
            // Returns without error when the system is missing or invalid, unlike addTiles, which
            // throws.
            if (!particleSystem.isParticleSystemUsable()) {
                return;
            }

            // Only a new or changed bitmap is passed to the particle system.
            final Bitmap bitmap = bitmapManager.getCurrentBitmap();
            if (bitmap != null) {
                // Bounds are read after getCurrentBitmap has updated the displayed level, so they
                // match the bitmap being uploaded.
                particleSystem.getUpdater().setUvt(bitmap, bitmapManager.getCurrentBitmapBounds());
            }
        }
    }

    @Override
    public DataTile createTile(final ProductInfo productInfo, final Tile tile, final long time) {
        final ProductMetaData metaData = productInfo.getMetaData();
        return new BitmapDataTile(metaData.getTileWidth(), metaData.getTileHeight(), tile.getX(), tile.getY(), tile.getZoom(), time, null);
    }

    @Override
    public void destroy() {
        // Do nothing.  Graphics are freed in #destroyGraphics.
    }

    @Override
    public void destroyGraphics() {
        synchronized (lock) {
            // The particle system is destroyed before the graphics it was created from.
            particleSystem.destroy();
            pangeaGraphics.destroy();
        }
    }

    @Override
    public long getCurrentTime() {
        synchronized (lock) {
            return currentTime;
        }
    }

    @Override
    public long getDisplayTime() {
        // Display time is not tracked separately; setCurrentTime ignores it.
        return getCurrentTime();
    }

    @CheckForNull
    @Override
    public MapTileLayer getGraphicsLayer() {
        // There is no tile layer; drawing goes through the particle system.
        return null;
    }

    @Override
    public int getLevelOfDetail() {
        synchronized (lock) {
            return levelOfDetail;
        }
    }

    @Override
    public MapGraphics getMapGraphics() {
        return pangeaGraphics.getMapGraphics();
    }

    @Override
    public float getOpacity() {
        return 1.0f;
    }

    @Override
    public int getPlaceholderTransitionTime() {
        return 0;
    }

    /**
     * Prepares the layer for use in the map.
     *
     * @param config The configuration of the renderer and Pangea
     * @throws IllegalStateException If the layer is already initialized
     */
    @Override
    public void initialize(final PangeaConfig config) {
        synchronized (lock) {
            // A second call throws. After destroyGraphics clears the system, initialize can be
            // called again.
            Preconditions.checkState(!particleSystem.isInitialized(), "render is already initialized");
            pangeaGraphics.initialize(config);
            particleSystem.initialize();
        }
    }

    @Override
    public boolean isRenderNeeded() {
        synchronized (lock) {
            // Rendering is requested on every check while the system is usable.
            return particleSystem.isParticleSystemUsable();
        }
    }

    @Override
    public void onTileRemoved(DataTile tile) {
        // Do nothing
    }

    @Override
    public void onZoomBegin() {
        synchronized (lock) {
            particleSystem.getGenerator().setDurationScale(ZOOMING_DURATION_SCALE);
        }
    }

    @Override
    public void onZoomEnd() {
        synchronized (lock) {
            particleSystem.getGenerator().setDurationScale(NORMAL_DURATION_SCALE);
        }
    }

    @Override
    public void removeTime(long time) {
        synchronized (lock) {
            bitmapManager.removeTime(time);
        }
    }

    /**
     * This method must be called before {@link #initialize(PangeaConfig)}.
     * It sets the geographic bounds covered by the particle system, in order to constraint
     * the particles within the map's region.
     */
    public void setBounds(final LatLngBounds bounds) {
        synchronized (lock) {
            // Bounds can only be set before initialize. The bitmap grid and the clip region use
            // the same bounds.
            Preconditions.checkState(!particleSystem.isInitialized(), "Must call setBounds() before initializing graphics.");
            bitmapManager.setBounds(bounds);
            particleSystem.getGenerator().setClipBounds(bounds);
        }
    }
    /**
     * Sets the pixel color of the particle system by replacing the temperature palette with a
     * 1x1 palette of this color.
     *
     * @param color The particle color.
     * @see #setPalette(Bitmap)
     * @see #setUVScale(float)
     */
    public void setColor(@ColorInt final int color) {
        synchronized (lock) {
            particleSystem.getStyler().setColor(color);
        }
    }

    /**
     * @param currentTime The current time in epoch milliseconds.
     * @param displayTime The display time in epoch milliseconds.  Ignored
     */
    @Override
    public void setCurrentTime(long currentTime, long displayTime) {
        synchronized (lock) {
            this.currentTime = currentTime;
            // getCurrentTime takes the same lock again, which Java allows because synchronized
            // locks are reentrant.
            bitmapManager.setCurrentTime(getCurrentTime());
        }
    }

    /**
     * Sets the duration in milliseconds for which each particle lives after it is emitted.
     *
     * @param durationMillis The duration, in milliseconds
     * @see MapGraphics.ParticleSystem#setMaxDuration(float)
     */
    public void setDuration(final long durationMillis) {
        // Can be called before initialize; the generator caches the value until a system is
        // attached.
        particleSystem.getGenerator().setDuration(durationMillis);
    }

    /**
     * @see MapGraphics.ParticleSystem#setEmissionRate(int)
     */
    public void setEmissionRate(final int particlesPerSecond) {
        particleSystem.getGenerator().setEmissionRate(particlesPerSecond);
    }

    /**
     * The value determines the fraction of the particle's duration that it takes for the particle
     * to fade up to its maximum value.
     *
     * @param durationMillis The duration, in milliseconds
     * @see MapGraphics.ParticleSystem#setFadeIn(float, float)
     */
    public void setFadeInDuration(final long durationMillis) {
        particleSystem.getGenerator().setFadeInDuration(durationMillis);
    }

    /**
     * The value determines the fraction of the particle's duration over which the particle fades
     * out from its maximum value to its minimum value.
     *
     * @param durationMillis The duration, in milliseconds
     * @see MapGraphics.ParticleSystem#setFadeOut(float, float)
     */
    public void setFadeOutDuration(final long durationMillis) {
        particleSystem.getGenerator().setFadeOutDuration(durationMillis);
    }

    /**
     * @param levelOfDetail the level of detail of the new bitmap
     * @see TileRenderer#setLevelOfDetail(int)
     */
    @Override
    public void setLevelOfDetail(int levelOfDetail) {
        synchronized (lock) {
            this.levelOfDetail = levelOfDetail;
            bitmapManager.setLevelOfDetail(levelOfDetail);

            // A negative level of detail disables the particle system.
            if (levelOfDetail < 0) {
                // The bounds are still required even though a null bitmap only disables the
                // system. applyBatchUpdates will not re-enable it, because getCurrentBitmap
                // returns null for a negative level.
                particleSystem.getUpdater().setUvt(null, bitmapManager.getCurrentBitmapBounds());
            }
        }
    }

    /**
     * @see MapGraphics.ParticleSystem#setMaxParticleCount(int)
     */
    public void setMaxNumberOfParticles(final int numParticles) {
        particleSystem.getGenerator().setMaxNumberOfParticles(numParticles);
    }

    @Override
    public void setOpacity(final float opacity) {
        // Do nothing
    }

    /**
     * Sets the temperature palette for the particle system.
     *
     * @param palette The palette image.
     * @see #setColor(int)
     * @see #setUVScale(float)
     */
    public void setPalette(final Bitmap palette) {
        synchronized (lock) {
            particleSystem.getStyler().setTemperaturePalette(palette);
        }
    }

    @Override
    public void setPlaceholderTransitionTime(final int placeholderTransitionTimeMillis) {
        // Do nothing
    }

    /**
     * Sets the sprite sheet rendered by the particle system.
     *
     * @param sprite
     *      The sprite Bitmap.
     */
    public void setSprite(final Bitmap sprite) {
        synchronized (lock) {
            particleSystem.getStyler().setSpriteSheet(sprite);
        }
    }

    /**
     * This value is multiplied by each of the scaling factors set on the particle system.
     * The factors control the rate at which particles move at any given camera zoom level.
     * <p>
     * Default: 1.0
     *
     * @param uvScale The multiplicative constant applied to the scaling factors set on the particle
     *                system
     */
    public void setUVScale(final float uvScale) {
        synchronized (lock) {
            this.particleSystem.getUpdater().setUvScale(uvScale);
        }
    }

    @Override
    public void update(LatLngBounds bounds, int levelOfDetail) {
        // Do nothing.
    }

}
