/*
 * Holds the values of one tile download. The constructor is package-private and copies each value
 * from a TileDownloadParametersBuilder. When the object is made through the builder's build(),
 * that call has already checked that the download unit, request time, tile and product info are
 * set, so their getters return non-null.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.model.tile.ProductInfo;

import net.jcip.annotations.Immutable;

/**
 * Everything needed to download one tile of one product for one time of a {@link TileRequest}.
 */
@Immutable
public class TileDownloadParameters {
    private final ProductDownloadUnit productDownloadUnit;
    private final RequestTime tileRequestTime;
    private final Tile tile;
    private final ProductInfo productInfo;
    /**
     * Zero when the builder never set a weight; the builder accepts any int.
     */
    private final int weight;
    /**
     * The whole world unless the builder was given other bounds.
     */
    private final LatLngBounds layerBounds;

    TileDownloadParameters(TileDownloadParametersBuilder builder) {
        this.productDownloadUnit = builder.getProductDownloadUnit();
        this.tileRequestTime = builder.getTileRequestTime();
        this.tile = builder.getTile();
        this.productInfo = builder.getProductInfo();
        this.weight = builder.getWeight();
        this.layerBounds = builder.getLayerBounds();
    }

    public ProductDownloadUnit getProductDownloadUnit() {
        return productDownloadUnit;
    }

    /**
     * @return the displayed time this tile belongs to, which may differ from the product's own
     * request time
     */
    public RequestTime getTileRequestTime() {
        return tileRequestTime;
    }

    public Tile getTile() {
        return tile;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public int getWeight() {
        return weight;
    }

    public LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    @Override
    public String toString() {
        // productInfo is left out of the text; every other field is included.
        return "TileDownloadParameters{" +
                "productDownloadUnit=" + productDownloadUnit +
                ", tileRequestTime=" + tileRequestTime +
                ", tile=" + tile +
                ", weight=" + weight +
                ", layerBounds=" + layerBounds +
                '}';
    }
}
