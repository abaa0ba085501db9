package com.weather.pangea.layer.tile;

import android.support.annotation.RestrictTo;

import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Contains a group of products to map to specific layers
 *
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LayerProducts {
    private final Collection<ProductTypeGroup> supportProductGroups;
    private final ProductTypeGroup primaryProductGroup;
    private final Collection<ProductIdentifier> allProducts;
    private final Collection<ProductIdentifier> observedProducts;
    private final Collection<ProductIdentifier> futureProducts;
    private final ProductIdentifier primaryProduct;

    /**
     * Create a new LayerProducts based on the characteristics of the builder.
     *
     * @param builder a non-null builder to use for defaults
     */
    LayerProducts(TileLayerBuilder<?, ?> builder) {
        observedProducts = builder.getObservedProducts();
        futureProducts = builder.getFutureProducts();
        primaryProductGroup = builder.getPrimaryProductTypeGroup();
        supportProductGroups = builder.getSupportProductGroups();
        // Observed products come first, then future products. The list is sized to fit both
        // exactly. An identifier present in both lists appears twice.
        allProducts = new ArrayList<>(observedProducts.size() + futureProducts.size());
        allProducts.addAll(observedProducts);
        allProducts.addAll(futureProducts);
        // This is null when neither the observed nor the future products contain the primary type.
        // getPrimaryType and isPrimaryProduct dereference it.
        primaryProduct = findIdentifierForType(builder.getPrimaryProductType());
    }

    @CheckForNull
    private ProductIdentifier findIdentifierForType(Iterable<ProductIdentifier> productIdentifiers,
                                                    int productType) {
        // The first identifier with a matching type wins. Any later ones of the same type are
        // never returned.
        for (ProductIdentifier productIdentifier : productIdentifiers) {
            if (productIdentifier.getType() == productType) {
                return productIdentifier;
            }
        }
        return null;
    }

    /**
     * Finds a product identifier if available for the given product type.  If it is not found
     * then null is returned
     *
     * @param productType the product type to look for
     * @return a product identifier if found, otherwise null
     */
    @CheckForNull
    public final ProductIdentifier findIdentifierForType(int productType) {
        // Observed products take precedence. The future products are searched only when no
        // observed product has the type.
        ProductIdentifier observedProduct = findIdentifierForType(observedProducts, productType);
        return observedProduct == null ? findIdentifierForType(futureProducts, productType) :
                observedProduct;
    }

    /**
     * Retrieves all valid times represented by this layer using a primary product group
     *
     * @return all valid times represented by this layer using a primary product group
     */
    public List<Long> getAllTimes() {
        return primaryProductGroup.getAllValidTimes();
    }

    /**
     * Find the display time for this requested time.
     *
     * @param requestedTime the time to potentially shift to get the display time for
     * @return The display time for the given requested time
     */
    @CheckForNull
    public Long getDisplayTime(long requestedTime) {
        return primaryProductGroup.getTileDisplayTime(requestedTime);
    }

    /**
     * Returns future target native times using the primary product group.
     *
     * @return future times represented by this layer using the primary product group
     */
    public List<Long> getFutureTimes() {
        return primaryProductGroup.getFutureValidTimes();
    }

    /**
     * Returns observed target native times using the primary product group.
     *
     * @return observed times represented by this layer using the primary product group
     */
    public List<Long> getObservedTimes() {
        return primaryProductGroup.getObservedValidTimes();
    }

    /**
     * @return get the primary product group
     */
    ProductTypeGroup getPrimaryProductGroup() {
        return primaryProductGroup;
    }

    /**
     * Retrieves the primary product type for this group of products
     *
     * @return the primary product type for this group of products
     */
    public int getPrimaryType() {
        return primaryProduct.getType();
    }

    /**
     * Gets all product identifiers of this layer, the observed products followed by the
     * future products.
     *
     * @return an unmodifiable view of all product identifiers
     */
    public Collection<ProductIdentifier> getProducts() {
        // The returned view cannot be used to modify the list. Order is observed products first,
        // then future products.
        return Collections.unmodifiableCollection(allProducts);
    }

    /**
     * @return timestamp of the latest primary product group's most recent model run. May be null.
     */
    @CheckForNull
    public Long getRunTime() {
        return primaryProductGroup.getLatestRunTime();
    }

    /**
     * @return the supportProductGroups used in this composite layer.
     */
    Collection<ProductTypeGroup> getSupportProductGroups() {
        return supportProductGroups;
    }

    /**
     * Gets the previous time represented by this layer.
     *
     * @param requestedTime time in milliseconds since epoch
     * @return the time previous to the requested time or null if there is no previous timestamp
     */
    @CheckForNull
    public Long getTimeBefore(long requestedTime) {
        return primaryProductGroup.getTimeBefore(requestedTime);
    }

    /**
     * Tells whether or not the given product key matches the key for this group's primary product
     *
     * @param productKey the key to check
     * @return if the key is for this group's primary product
     */
    public boolean isPrimaryProduct(ProductKey productKey) {
        // The given key must be non-null because equals is called on it.
        return productKey.equals(primaryProduct.getProductKey());
    }

    /**
     * Updates the information known about a product in all of the ProductTypeGroups
     * @param key the product key for info to update
     * @param productInfo the valid times and run time for the product
     */
    public void updateProductInfo(ProductKey key, ProductInfo productInfo) {
        // The primary group is updated before the support groups. Every group receives every key,
        // with no filtering here.
        primaryProductGroup.updateProductInfo(key, productInfo);
        for (ProductTypeGroup group : supportProductGroups) {
            group.updateProductInfo(key, productInfo);
        }
    }
}
