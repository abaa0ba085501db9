/*
 * Collects the values of one TileDownloadParameters through chained setters, each of which returns
 * this builder. build() checks the required values and then passes the builder itself to the
 * constructor, which reads them through the package-private getters. Each setter rejects null at
 * once, so build() can fail only because a required value was never set. build() copies the
 * current fields into a new object each time, so calling a setter afterwards changes only objects
 * built later.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;

import net.jcip.annotations.NotThreadSafe;

/**
 * Builder for {@link TileDownloadParameters}. The layer bounds default to the world; every other
 * value is required.
 */
@NotThreadSafe
public class TileDownloadParametersBuilder {
    private ProductDownloadUnit productDownloadUnit;
    private RequestTime tileRequestTime;
    private Tile tile;
    private ProductInfo productInfo;
    /**
     * Not checked by build(); it stays 0 unless set, and negative values are allowed.
     */
    private int weight;
    /**
     * Starts as the world, and the setter rejects null, so these bounds are never null.
     */
    private LatLngBounds layerBounds = LatLngBounds.WORLD;

    /**
     * The checks run in field order, so when several values are missing, only the first missing
     * one is named in the failure.
     */
    public TileDownloadParameters build() {
        Preconditions.checkState(productDownloadUnit != null, "must specify a productDownloadUnit");
        Preconditions.checkState(tileRequestTime != null, "must specify a tileRequestTime");
        Preconditions.checkState(tile != null, "must specify a tile");
        Preconditions.checkState(productInfo != null, "must specify a productInfo");
        return new TileDownloadParameters(this);
    }

    /**
     * These getters are package-private and exist only so the constructor can read the builder.
     */
    ProductDownloadUnit getProductDownloadUnit() {
        return productDownloadUnit;
    }

    RequestTime getTileRequestTime() {
        return tileRequestTime;
    }

    Tile getTile() {
        return tile;
    }

    ProductInfo getProductInfo() {
        return productInfo;
    }

    int getWeight() {
        return weight;
    }

    LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    public TileDownloadParametersBuilder setProductDownloadUnit(ProductDownloadUnit productDownloadUnit) {
        this.productDownloadUnit = Preconditions.checkNotNull(productDownloadUnit, "productDownloadUnit cannot be null");
        return this;
    }

    public TileDownloadParametersBuilder setTileRequestTime(RequestTime tileRequestTime) {
        this.tileRequestTime = Preconditions.checkNotNull(tileRequestTime, "tileRequestTime cannot be null");
        return this;
    }

    public TileDownloadParametersBuilder setTile(Tile tile) {
        this.tile = Preconditions.checkNotNull(tile, "tile cannot be null");
        return this;
    }

    public TileDownloadParametersBuilder setProductInfo(ProductInfo productInfo) {
        this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        return this;
    }

    /**
     * Unlike the other setters, this one has nothing to check, because an int cannot be null.
     */
    public TileDownloadParametersBuilder setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public TileDownloadParametersBuilder setLayerBounds(LatLngBounds layerBounds) {
        this.layerBounds = Preconditions.checkNotNull(layerBounds, "layerBounds cannot be null");
        return this;
    }
}
