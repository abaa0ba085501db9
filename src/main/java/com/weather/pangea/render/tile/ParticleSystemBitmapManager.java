package com.weather.pangea.render.tile;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.VisibleForTesting;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;

import net.jcip.annotations.NotThreadSafe;

/**
 * The ParticleSystemBitmapManager is responsible for managing the bitmaps
 * used to update the ParticleSystemRenderer, keyed on time and level of detail.
 * Time and level of detail are modified using setter methods; the bitmap for them is
 * obtained through {@link #getCurrentBitmap()}.
 *
 * @see ParticleSystemRenderer
 */
@NotThreadSafe
class ParticleSystemBitmapManager {

    /**
     * Default value to pass when initializing a TiledBitmapBuilder
     */
    private static final int DEFAULT_COLOR_VALUE = 0xff808080;

    /**
     * The image builders, keyed by time and then by level of detail
     */
    private final LongSparseArray<SparseArray<TiledBitmapBuilder>> imageBuilders
            = new LongSparseArray<>();

    /**
     * The geographical bounds to show
     */
    private LatLngBounds bounds;

    /**
     * The current time being shown
     */
    private long currentTime;

    /**
     * The displayed time
     */
    private long displayedTime;

    /**
     * The current level of detail
     */
    private int levelOfDetail;

    /**
     * The displayed level of detail
     */
    private int displayedLevelOfDetail;

    /**
     * A value of -1 means "not set". getCurrentBitmap returns null until both time and level of
     * detail are non-negative. A displayed value of -1 makes the first lookup count as a change.
     */
    ParticleSystemBitmapManager() {
        // Initialize everything to invalid values
        levelOfDetail = -1;
        currentTime = -1;
        displayedTime = -1;
        displayedLevelOfDetail = -1;
        bounds = LatLngBounds.WORLD;
    }

    /**
     * Adds data from the specified {@link DataTile} to the internal bitmap.
     */
    void addTile(DataTile dataTile) {
        int width = dataTile.getWidth();
        int height = dataTile.getHeight();

        // Tiles outside the geographic bounds are marked as added without being stored.

        int levelOfDetail = dataTile.getZoom();
        Tile currentTile = Tile.fromCoordinates(dataTile.getX(), dataTile.getY(), dataTile.getZoom());
        TileGrid levelOfDetailTileGrid = Tile.tilesInBounds(bounds, levelOfDetail);

        // A tile outside the bounds grid at its zoom is marked added, but none of its pixels are
        // stored.
        if (!levelOfDetailTileGrid.contains(currentTile)) {
            dataTile.markAdded();
            return;
        }

        // Calculate the final image needed to store these tiles
        int totalWidth = width * levelOfDetailTileGrid.getWidth();
        // With 256x256 tiles and a 3x2 grid, the image is 768x512.
        int totalHeight = height * levelOfDetailTileGrid.getHeight();

        // Calculate the position where to place the pixels
        Point tilePositionInGrid = levelOfDetailTileGrid.getPosition(currentTile);
        int xOffset = tilePositionInGrid.x * width;
        // Grid column 2, row 1 with 256-pixel tiles gives the offset (512, 256).
        int yOffset = tilePositionInGrid.y * height;

        // Width and height are used only when the builder is first created for this time and zoom.
        // Later tiles reuse that builder's size.
        TiledBitmapBuilder builder = findOrCreateImageBuilder(dataTile.getCurrentTime(), dataTile.getZoom(), totalWidth, totalHeight);
        NativeBuffer buffer = dataTile.getData(5);
        // When no buffer is returned, the tile is left unmarked.
        if (buffer != null) {
            // Add pixels to the tiled image.
            builder.addPixels(xOffset, yOffset, width, height, buffer.getBuffer().asIntBuffer());
            dataTile.markAdded();
        }
    }

    @VisibleForTesting
    @CheckForNull
    protected TiledBitmapBuilder findImageBuilder(long time, int levelOfDetail) {
        // Returns null when either the time or the level of detail has no builder.
        SparseArray<TiledBitmapBuilder> timeImages = imageBuilders.get(time);
        if (timeImages != null) {
            TiledBitmapBuilder builder = timeImages.get(levelOfDetail);
            if (builder != null) {
                return builder;
            }
        }
        return null;
    }

    @VisibleForTesting
    protected TiledBitmapBuilder findOrCreateImageBuilder(long time, int levelOfDetail, int width, int height) {
        // The inner per-time array is created on first use.
        SparseArray<TiledBitmapBuilder> timeImages = imageBuilders.get(time);
        if (timeImages == null) {
            timeImages = new SparseArray<>();
            imageBuilders.put(time, timeImages);
        }

        TiledBitmapBuilder builder = timeImages.get(levelOfDetail);
        if (builder == null) {
            builder = new TiledBitmapBuilder(width, height, DEFAULT_COLOR_VALUE, false);
            timeImages.put(levelOfDetail, builder);
        }

        return builder;
    }

    @CheckForNull
    Bitmap getCurrentBitmap() {
        // Negative values mean time or level of detail has not been set.
        if (currentTime < 0 || levelOfDetail < 0) {
            return null;
        }
        TiledBitmapBuilder builder = findImageBuilder(currentTime, levelOfDetail);
        boolean levelOfDetailOrTimeChanged = currentTime != displayedTime || levelOfDetail != displayedLevelOfDetail;
        // A bitmap is returned only when the builder changed or a different time or level is now
        // selected; otherwise null tells the caller to skip the upload. The displayed values are
        // updated only when a bitmap is returned.
        if (builder != null && (builder.isDirty() || levelOfDetailOrTimeChanged)) {
            displayedLevelOfDetail = levelOfDetail;
            displayedTime = currentTime;
            return builder.build();
        }
        return null;
    }

    LatLngBounds getCurrentBitmapBounds() {
        // Before any bitmap has been returned, the configured bounds are used as they are.
        if (displayedLevelOfDetail < 0) {
            return bounds;
        }
        // The grid covers whole tiles, so these bounds can be larger than the configured bounds.
        TileGrid levelOfDetailTileGrid = Tile.tilesInBounds(bounds, displayedLevelOfDetail);
        return levelOfDetailTileGrid.getBounds();
    }

    void removeTime(long time) {
        // Drops the builders for every level of detail at this time.
        imageBuilders.delete(time);
    }

    void setBounds(LatLngBounds bounds) {
        // Builders that already exist keep the size computed from the old bounds.
        this.bounds = Preconditions.checkNotNull(bounds, "bounds cannot be null.");
    }

    void setCurrentTime(long time) {
        currentTime = time;
    }

    void setLevelOfDetail(int levelOfDetail) {
        this.levelOfDetail = levelOfDetail;
    }
}
