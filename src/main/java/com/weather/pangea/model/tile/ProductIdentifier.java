/*
 * Immutable value that pairs a ProductKey with a map of string extra dimensions and an int type.
 * All three fields take part in equals and hashCode, so two identifiers built from equal parts are
 * interchangeable as map keys. The constructor rejects a null key or map. It keeps its own
 * unmodifiable copy of the map, so later changes to the caller's map do not show through.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.internal.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

@Immutable
public class ProductIdentifier {
    private final ProductKey productKey;
    /**
     * Never null; getExtraDimensions returns this read-only view, so callers cannot change an
     * identifier's dimensions.
     */
    private final Map<String, String> extraDimensions;
    private final int type;

    /**
     * Contains a {@code ProductKey} along with any {@code extraDimensions}.  If the product does not have any {@code
     * extraDimensions} an empty {@link java.util.Map} can be used.
     *
     * @param productKey the key
     * @param dimensions extra dimensions
     */
    public ProductIdentifier(ProductKey productKey, Map<String, String> dimensions, int type) {
        this.productKey = Preconditions.checkNotNull(productKey, "productKey cannot be null");
        this.extraDimensions = Collections.unmodifiableMap(
                new HashMap<String, String>(Preconditions.checkNotNull(dimensions, "extraDimensions cannot be null")));
        this.type = type;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductIdentifier that = (ProductIdentifier) o;

        // The int type is compared first because it is the cheapest test. Map equality then
        // compares entries, so two maps holding the same pairs in any insertion order match.
        if (type != that.type) return false;
        if (!productKey.equals(that.productKey)) return false;
        return extraDimensions.equals(that.extraDimensions);

    }

    public Map<String, String> getExtraDimensions() {
        return extraDimensions;
    }

    public ProductKey getProductKey() {
        return productKey;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        int result = productKey.hashCode();
        // Uses the same three fields as equals, so equal identifiers always hash alike.
        result = 31 * result + extraDimensions.hashCode();
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "ProductIdentifier{" +
                "productKey=" + productKey +
                ", extraDimensions=" + extraDimensions +
                ", type=" + type +
                '}';
    }
}
