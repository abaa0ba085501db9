/*
 * Holds one layer's download request and expands it into per-tile download parameters. The request
 * carries the layer id, the ordered time units with their products, the screen bounds, the layer
 * bounds and a target level of detail. Each package-private get*Downloads method picks a set of
 * tiles at a given zoom and passes it to getParams. The sets are all tiles, tiles in the screen
 * bounds, tiles around them, or all tiles minus those in bounds. getParams crosses every time unit
 * and known product with every tile. Both constructors leave an unmodifiable, non-empty list of
 * time units.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.geom.TileGrid;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Class that contains all the information necessary to download/display a layer on a lat-lng grid
 */
@Immutable
public class TileRequest {

    private final String layerId;
    /**
     * An unmodifiable copy in both constructors, so later changes to the caller's list or to the
     * builder never reach this request.
     */
    private final List<TileDownloadUnit> timesToDownload;
    private final ScreenBounds screenBounds;
    private final LatLngBounds layerBounds;
    private final int targetLevelOfDetail;

    /**
     * Takes every field from the builder; build() has already checked that the unit list is
     * non-empty and replaced an unset level of detail with the screen zoom.
     */
    TileRequest(TileRequestBuilder builder) {
        this.layerId = builder.getLayerId();
        this.timesToDownload = builder.getTilesForDownload();
        this.screenBounds = builder.getScreenBounds();
        this.layerBounds = builder.getLayerBounds();
        this.targetLevelOfDetail = builder.getTargetLevelOfDetail();
    }

    @Deprecated
    public TileRequest(String layerId,
                       List<TileDownloadUnit> times,
                       ScreenBounds bounds,
                       int targetLOD) {
        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");
        // The copy is made before the emptiness check, so a null list fails in the ArrayList copy
        // rather than in a precondition.
        this.timesToDownload = Collections.unmodifiableList(new ArrayList<>(times));
        this.screenBounds = Preconditions.checkNotNull(bounds, "bounds cannot be null");
        this.targetLevelOfDetail = targetLOD;
        // This constructor takes no layer bounds, so the request always covers the whole world.
        this.layerBounds = LatLngBounds.WORLD;
        Preconditions.checkArgument(!this.timesToDownload.isEmpty(), "must contain at least one time for downloading");
    }

    /**
     * Loops time, then product, then tile, so results are grouped by time. Example: 2 times with 2
     * products each, one of them absent from the map, and 4 tiles give 2 × 1 × 4 = 8 parameters.
     * The tiles are iterated once per known product, so the Iterable must allow repeated
     * iteration.
     */
    private Collection<TileDownloadParameters> getParams(Iterable<Tile> tiles,
                                                         Map<ProductIdentifier, ProductInfo> productInfoMap) {
        Collection<TileDownloadParameters> downloadParameters = new ArrayList<>();
        for (TileDownloadUnit time: timesToDownload) {
            for (ProductDownloadUnit product: time.getProducts()) {
                ProductInfo productInfo = productInfoMap.get(product.getProduct());
                // Products missing from the map are skipped silently; an empty map yields an empty
                // collection.
                if (productInfo != null) {
                    for (Tile tile: tiles) {
                        downloadParameters.add(new TileDownloadParametersBuilder()
                                                       .setProductDownloadUnit(product)
                                                       .setTileRequestTime(time.getTileRequestTime())
                                                       .setTile(tile)
                                                       .setProductInfo(productInfo)
                                                       .setWeight(time.getWeight())
                                                       .setLayerBounds(layerBounds)
                                                       .build());
                    }
                }
            }
        }
        return downloadParameters;
    }


    /**
     * Compares the same five fields that hashCode combines, keeping the two consistent.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TileRequest that = (TileRequest) o;

        if (targetLevelOfDetail != that.targetLevelOfDetail) {
            return false;
        }

        if (!layerId.equals(that.layerId)) {
            return false;
        }
        if (!timesToDownload.equals(that.timesToDownload)) {
            return false;
        }

        if (!layerBounds.equals(that.layerBounds)) {
            return false;
        }

        return screenBounds.equals(that.screenBounds);
    }

    /**
     * Every tile at the zoom, whatever the screen shows.
     */
    Collection<TileDownloadParameters> getAllDownloads(int targetZoom, Map<ProductIdentifier, ProductInfo> productInfoMap) {
        return getParams(Tile.allTiles(targetZoom), productInfoMap);
    }

    Collection<TileDownloadParameters> getBoundedDownloads(int targetZoom, Map<ProductIdentifier, ProductInfo> productInfoMap) {
        return getParams(Tile.tilesInBounds(screenBounds.getBounds(), targetZoom), productInfoMap);
    }

    /**
     * @return this request's screen bounds
     * @deprecated use {@link #getScreenBounds()} instead
     */
    @Deprecated
    public ScreenBounds getBounds() {
        return screenBounds;
    }
    /**
     * Get the bounds associated with the layer.
     * @return Bounds associated with the layer.
     */
    public LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    /**
     *
     * @return the layer identifier
     */
    public String getLayerId() {
        return layerId;
    }

    /**
     * Builds the complement of the in-bounds tiles. If the grid holds 4 tiles and 1 lies in the
     * screen bounds, 3 remain.
     */
    Collection<TileDownloadParameters> getNonBoundedDownloads(int targetZoom,
                                                              Map<ProductIdentifier, ProductInfo> productInfoMap) {
        TileGrid allTiles = Tile.allTiles(targetZoom);
        // Pre-sized to the grid so the copy does not grow while filling.
        Collection<Tile> nonBoundedTiles = new ArrayList<>(allTiles.size());
        for (Tile tile : allTiles) {
            nonBoundedTiles.add(tile);
        }
        TileGrid boundedTiles = Tile.tilesInBounds(screenBounds.getBounds(), targetZoom);
        for (Tile tile : boundedTiles) {
            // ArrayList.remove matches by Tile.equals and drops the first equal tile; each removal
            // scans the list linearly.
            nonBoundedTiles.remove(tile);
        }
        return getParams(nonBoundedTiles, productInfoMap);
    }

    /**
     * Get the primary product, the first product of the first time to download.
     *
     * @return the primary product
     */
    public ProductIdentifier getPrimaryProduct() {
        // The time list is never empty, but this throws if the first time unit has no products.
        return timesToDownload.get(0).getProducts().get(0).getProduct();
    }

    /**
     * Get all products associated with this TileRequest.
     *
     * @return all the products associated with this TileRequest.
     */
    public Collection<ProductIdentifier> getProducts() {
        // A set, so a product shared by several times appears once; no order is kept.
        Collection<ProductIdentifier> products = new HashSet<>();

        for (TileDownloadUnit time : timesToDownload) {
            for (ProductDownloadUnit product : time.getProducts()) {
                products.add(product.getProduct());
            }
        }
        return products;
    }

    public ScreenBounds getScreenBounds() {
        return screenBounds;
    }

    /**
     * Uses the tiles the grid reports around the screen bounds instead of inside them.
     */
    Collection<TileDownloadParameters> getSurroundingDownloads(int targetZoom,
                                                               Map<ProductIdentifier, ProductInfo> productInfoMap) {
        return getParams(Tile.tilesAroundBounds(screenBounds.getBounds(), targetZoom), productInfoMap);
    }

    public int getTargetLevelOfDetail() {
        return targetLevelOfDetail;
    }

    /**
     * Get the list of all the times associated with this request.
     *
     * @return A list of tile times.
     */
    @SuppressWarnings("WeakerAccess")
    public List<TileDownloadUnit> getTimesToDownload() {
        // Unmodifiable, so callers cannot change the request through it.
        return timesToDownload;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the fields that equals compares.
        int result = layerId.hashCode();
        result = 31 * result + timesToDownload.hashCode();
        result = 31 * result + screenBounds.hashCode();
        result = 31 * result + layerBounds.hashCode();
        result = 31 * result + targetLevelOfDetail;
        return result;
    }

    @Override
    public String toString() {
        return "TileRequest{" +
                "layerId='" + layerId + '\'' +
                ", timesToDownload=" + timesToDownload +
                ", screenBounds=" + screenBounds +
                ", layerBounds=" + layerBounds +
                ", targetLevelOfDetail=" + targetLevelOfDetail +
                '}';
    }
}
