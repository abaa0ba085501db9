package com.weather.pangea.layer.tile.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.ValidTimesFilterer;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductMetaData;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Class for passing settings information for a product to the {@link ProductTimesManager} for the management and
 * filtering of valid times for that product.
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProductSettings {
    /**
     * All fields are final and set once, so an instance can be shared and used as a map key.
     * Equals and hashCode cover the same five fields.
     */
    private final ProductIdentifier product;
    private final ValidTimesFilterer filter;
    /**
     * Null means no override, and getValidBackward then falls back to the product metadata.
     */
    @Nullable
    private final Long validBackwardOverride;
    /**
     * Null means no override, and getValidForward then falls back to the product metadata.
     */
    @Nullable
    private final Long validForwardOverride;
    private final boolean ignorePastTimes;

    /**
     * Constructor.
     *
     * @param product             the product identifier - must not be null
     * @param filter              the filter to be applied to valid times - must not be null
     * @param validBackwardOverride a specific time in milliseconds to override the valid backward time metadata - may be null to not override
     * @param validForwardOverride  a specific time in milliseconds to override the valid forward time metadata - may be null to not override
     * @param ignorePastTimes     true if times in the past are to be ignored
     */
    public ProductSettings(ProductIdentifier product, ValidTimesFilterer filter, @Nullable Long validBackwardOverride, @Nullable Long validForwardOverride, boolean ignorePastTimes) {
        // Product and filter are rejected here when null, which is why equals and hashCode use
        // them without null checks.
        this.product = Preconditions.checkNotNull(product, "product cannot be null");
        this.filter = Preconditions.checkNotNull(filter, "filter cannot be null");
        this.validBackwardOverride = validBackwardOverride;
        this.validForwardOverride = validForwardOverride;
        this.ignorePastTimes = ignorePastTimes;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ProductSettings that = (ProductSettings) obj;

        if (ignorePastTimes != that.ignorePastTimes) {
            return false;
        } else if (!product.equals(that.product)) {
            return false;
        } else if (!filter.equals(that.filter)) {
            return false;
        } else if (validBackwardOverride != null ? !validBackwardOverride.equals(that.validBackwardOverride) : that.validBackwardOverride != null) {
            return false;
        }
        return validForwardOverride != null ? validForwardOverride.equals(that.validForwardOverride) : that.validForwardOverride == null;
    }

    /**
     * @return the filter to be applied to valid times
     */
    public ValidTimesFilterer getFilter() {
        return filter;
    }

    /**
     * @return the product identifier
     */
    public ProductIdentifier getProduct() {
        return product;
    }

    /**
     * Returns the backward time into the past particular to this product setting/identity. If the validBackward is
     * overridden, then the overridden value is returned. Otherwise, the value from the provided
     * {@link ProductMetaData} is used.
     */
    public long getValidBackward(ProductMetaData productMetaData) {
        // Any non-null override wins, including 0. For example, an override of 3600000 returns
        // 3600000 whatever the metadata says. Only null defers to
        // productMetaData.getValidBackward().
        return validBackwardOverride == null ? productMetaData.getValidBackward() : validBackwardOverride;
    }

    /**
     * @return a specific time in milliseconds to override the valid backward time metadata (or null may be returned for no override)
     */
    @CheckForNull
    public Long getValidBackwardOverride() {
        return validBackwardOverride;
    }

    /**
     * Returns the forward time into the future particular to this product setting/identity. If the validForward is
     * overridden, then the overridden value is returned. Otherwise, the value from the provided
     * {@link ProductMetaData} is used.
     */
    public long getValidForward(ProductMetaData productMetaData) {
        // Same rule as getValidBackward: only a null override defers to the metadata.
        return validForwardOverride == null ? productMetaData.getValidForward() : validForwardOverride;
    }

    /**
     * @return a specific time in milliseconds to override the valid forward time metadata (or null may be returned for no override)
     */
    @CheckForNull
    public Long getValidForwardOverride() {
        return validForwardOverride;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the fields equals compares. A null override
        // contributes 0, and the flag contributes 1 or 0.
        int result = product.hashCode();
        result = 31 * result + filter.hashCode();
        result = 31 * result + (validBackwardOverride != null ? validBackwardOverride.hashCode() : 0);
        result = 31 * result + (validForwardOverride != null ? validForwardOverride.hashCode() : 0);
        result = 31 * result + (ignorePastTimes ? 1 : 0);
        return result;
    }

    /**
     * @return true if times in the past are to be ignored
     */
    public boolean isIgnorePastTimes() {
        return ignorePastTimes;
    }

    @Override
    public String toString() {
        return "ProductSettings{" +
                "product=" + product +
                ", filter=" + filter +
                ", validBackwardOverride=" + validBackwardOverride +
                ", validForwardOverride=" + validForwardOverride +
                ", ignorePastTimes=" + ignorePastTimes +
                '}';
    }
}
