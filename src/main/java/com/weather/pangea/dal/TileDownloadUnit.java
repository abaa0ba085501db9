/*
 * Holds one displayed time of a download together with its product units and weight as an
 * immutable value. Equality and hashing cover all three fields, so two units built from equal
 * times, equal product lists and the same weight can stand in for each other as map keys or set
 * members.
 */
package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * The products to download for one displayed time. The weight is the time's place in its request:
 * the lower it is, the sooner the time is needed.
 */
@Immutable
public class TileDownloadUnit {
    private final RequestTime tileRequestTime;
    private final List<ProductDownloadUnit> products;
    private final int weight;

    public TileDownloadUnit(RequestTime tileRequestTime, List<ProductDownloadUnit> products, int weight) {
        this.tileRequestTime = Preconditions.checkNotNull(tileRequestTime, "tileRequestTime cannot be null");
        // The list is copied before being wrapped, so later changes to the caller's list never
        // reach this unit. A null list is not checked and fails here when the copy is made.
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
        this.weight = weight;
    }

    public RequestTime getTileRequestTime() {
        return tileRequestTime;
    }

    public List<ProductDownloadUnit> getProducts() {
        return products;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TileDownloadUnit that = (TileDownloadUnit) o;
        // List equality compares elements in order, so the same products in a different order make
        // a different unit.
        return weight == that.weight && tileRequestTime.equals(that.tileRequestTime) && products.equals(that.products);
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order that equals compares them, which keeps equal units
        // on equal hashes.
        int result = tileRequestTime.hashCode();
        result = 31 * result + products.hashCode();
        result = 31 * result + weight;
        return result;
    }

    @Override
    public String toString() {
        return "TileDownloadUnit{" +
                "tileRequestTime=" + tileRequestTime +
                ", products=" + products +
                ", weight=" + weight +
                '}';
    }
}
