/*
 * Pairs one product with one request time as a value object whose equality covers both. The
 * constructor rejects null for either field, so equals and hashCode can call them without null
 * checks.
 */
package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * One product to download at one request time.
 */
@Immutable
public class ProductDownloadUnit {
    private final ProductIdentifier product;
    private final RequestTime requestTime;

    public ProductDownloadUnit(ProductIdentifier product, RequestTime requestTime) {
        this.product = Preconditions.checkNotNull(product, "product cannot be null");
        this.requestTime = Preconditions.checkNotNull(requestTime, "requestTime cannot be null");
    }

    public ProductIdentifier getProduct() {
        return product;
    }

    public RequestTime getRequestTime() {
        return requestTime;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductDownloadUnit that = (ProductDownloadUnit) o;
        // Two units with the same product but different request times are not equal, and neither
        // are two with the same time but different products.
        return product.equals(that.product) && requestTime.equals(that.requestTime);
    }

    @Override
    public int hashCode() {
        // Combines the hash codes of the same two fields that equals compares, so equal units
        // always hash alike.
        return 31 * product.hashCode() + requestTime.hashCode();
    }

    @Override
    public String toString() {
        return "ProductDownloadUnit{" +
                "product=" + product +
                ", requestTime=" + requestTime +
                '}';
    }
}
