package com.weather.pangea.graphics;

import android.support.annotation.VisibleForTesting;

/**
 * A {@code Layer} that only accepts {@link MapTile}s.
 */
public class MapTileLayer extends Layer {

    /**
     * Creates a new native layer of the plain map tile kind.
     */
    public MapTileLayer() {
        super(create());
    }

    /**
     * For subclasses that create their own kind of native layer and pass its handle here.
     */
    protected MapTileLayer(long handle) {
        super(handle);
    }

    @VisibleForTesting
    static native long create();

    @VisibleForTesting
    static native void addMapTile(long layerHandle, long mapTileHandle, MapTile mapTile);

    @VisibleForTesting
    static native void addMapTileWithPlaceholder(long layerHandle, long mapTileHandle, long placeholderMapTileHandle,
                                                 float top, float right, float bottom, float left);

    @VisibleForTesting
    static native void setPlaceholderTransitionTime(long layerHandle, float milliseconds);

    /**
     * Adds a {@link MapTile} to this layer.
     * <p>
     * Note that tiles are not owned by the layer directly, they must be kept alive by the caller,
     * who is responsible for their creation and destruction.
     *
     * @param mapTile The MapTile to add to the layers
     * @throws IllegalArgumentException if the mapTile does not have a native Tile
     */
    public void addMapTile(MapTile mapTile) {
        // A handle of 0 means the tile's native side has not been created yet, so there is nothing
        // to hand to the native layer.
        if ( mapTile.getHandle() == 0 ) {
            throw new IllegalArgumentException("Cannot add non created tile");
        } else {
            addMapTile(getHandle(), mapTile.getHandle(), mapTile);

            // Recorded only after the native add returns, so the tile names this layer only once
            // the layer holds it.
            mapTile.setOwningLayerHandle(getHandle());
        }
    }

    /**
     * Adds a {@link MapTile} to this layer with an associated {@link MapTile} to be used as a 
     * <code>placeholder</code>. The placeholder is drawn in place of the mapTile when the mapTile
     * is not yet drawable.
     * <p>
     * Nothing is added if either tile has not been created yet.
     * </p>
     * @param mapTile The MapTile to add to the layer.
     * @param placeholderTile A MapTile whose main texture will be used as a placeholder for the
     * mapTile
     * @param mapTileInPixels The coordinates that pre-translate the mapTile.
     */
    public void addMapTileWithPlaceholder(MapTile mapTile, MapTile placeholderTile, MapRect mapTileInPixels) {
        // Unlike addMapTile, an uncreated tile is ignored here instead of rejected.
        if ( mapTile.getHandle() == 0 ) {
            return; // can't do anything if the mapTile is not created yet.
        }
        if ( placeholderTile.getHandle() == 0 ) {
            return; // can't do anything if the placeholderTile is not ready to use yet.
        }

        // The rectangle is passed as top, right, bottom, left, the order the native call expects.
        addMapTileWithPlaceholder(getHandle(), mapTile.getHandle(), placeholderTile.getHandle(),
                mapTileInPixels.getTop(), mapTileInPixels.getRight(), mapTileInPixels.getBottom(),
                mapTileInPixels.getLeft());

        // Only the main tile records this layer; the placeholder tile does not.
        mapTile.setOwningLayerHandle(getHandle());
    }

    /**
     * sets the number of ms it takes the data loading effect to transition from the placeholder
     * MapTile to the next
     * @param milliseconds the number of milliseconds the transition takes as a Float
     */
    public void setPlaceholderTransitionTime(float milliseconds) {
        setPlaceholderTransitionTime(getHandle(), milliseconds);
    }
}
