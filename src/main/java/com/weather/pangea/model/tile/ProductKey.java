package com.weather.pangea.model.tile;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

@Immutable
public class ProductKey {
    private final String productCode;
    private final String productId;

    /**
     * @param productCode Product Code
     */
    public ProductKey(String productCode) {
        // Delegates with a null productId, so this key equals only other keys that also have no
        // id.
        this(productCode, null);
    }

    /**
     * @param productCode Product Code
     * @param productId Product Id, may be null
     */
    public ProductKey(String productCode, @Nullable String productId) {
        this.productCode = Preconditions.checkNotNull(productCode, "productCode cannot be null");
        this.productId = productId;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductKey that = (ProductKey) o;

        if (!productCode.equals(that.productCode)) return false;
        // A null id matches only another null id; a non-null id must be equal.
        if (productId == null) {
            return that.productId == null;
        } else {
            return productId.equals(that.productId);
        }
    }

    public String getProductCode() {
        return productCode;
    }

    @CheckForNull
    public String getProductId() {
        return productId;
    }

    @Override
    public int hashCode() {
        int result = productCode.hashCode();
        // A null id adds nothing, so a key without an id hashes the same as
        // productCode.hashCode().
        if (productId != null) {
            result = 31 * result + productId.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        // For example "radar:abc" with an id, or just "radar" without one.
        return productId != null ? productCode + ":" + productId : productCode;
    }
}
