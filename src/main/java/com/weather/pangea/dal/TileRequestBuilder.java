/*
 * Collects and checks the parts of a TileRequest before constructing it. The layer id and screen
 * bounds are fixed at construction, and units accumulate through the add methods. Layer bounds
 * default to the whole world, and an unset level of detail becomes the screen zoom at build. Each
 * build() copies the units, so later adds do not change requests already built.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public class TileRequestBuilder {

    /**
     * Marks the level of detail as unset; an explicit setTargetLevelOfDetail(-128) is also
     * replaced by the screen zoom.
     */
    private static final int DEFAULT_VALUE = -128;
    private final List<TileDownloadUnit> units;
    private final ScreenBounds screenBounds;
    private final String layerId;
    private LatLngBounds layerBounds = LatLngBounds.WORLD;
    private int targetLevelOfDetail = DEFAULT_VALUE;

    public TileRequestBuilder(String layerId, ScreenBounds screenBounds) {
        this.units = new ArrayList<>();
        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
    }

    private void initTargetLevelOfDetailIfNeed() {

        // Example: with screen zoom 5 and no setter call, the request gets 5; after
        // setTargetLevelOfDetail(3) it gets 3.
        if (getTargetLevelOfDetail() == DEFAULT_VALUE) {
            targetLevelOfDetail = screenBounds.getZoom();
        }
    }

    public TileRequestBuilder addAllTilesToDownload(Collection<TileDownloadUnit> units) {
        // Elements are added as given; a null collection throws from addAll.
        this.units.addAll(units);
        return this;
    }

    public TileRequestBuilder addTileToDownload(TileDownloadUnit unit) {
        this.units.add(Preconditions.checkNotNull(unit, "tileDownloadUnit cannot be null"));
        return this;
    }

    public TileRequest build() {
        // Checked first, so an empty builder fails before the level of detail is filled in.
        Preconditions.checkState(!units.isEmpty(), "must contain at least one tile for downloading");

        initTargetLevelOfDetailIfNeed();
        return new TileRequest(this);
    }

    LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    String getLayerId() {
        return layerId;
    }

    ScreenBounds getScreenBounds() {
        return screenBounds;
    }

    int getTargetLevelOfDetail() {
        return targetLevelOfDetail;
    }

    public List<TileDownloadUnit> getTilesForDownload() {
        // A fresh unmodifiable copy on each call; TileRequest keeps it as its own list.
        return Collections.unmodifiableList(new ArrayList<>(units));
    }

    public TileRequestBuilder setLayerBounds(LatLngBounds layerBounds) {
        this.layerBounds = Preconditions.checkNotNull(layerBounds, "layerBounds cannot be null");
        return this;
    }

    public TileRequestBuilder setTargetLevelOfDetail(int targetLevelOfDetail) {
        this.targetLevelOfDetail = targetLevelOfDetail;
        return this;
    }
}
