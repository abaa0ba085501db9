package com.weather.pangea.layer.tile.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.RequestGenerator;
import com.weather.pangea.util.CollectionUtils;

import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * A group of one or more {@link ProductSettings ProductSettings}.
 *
 */
@NotThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProductTypeGroup {

    /**
     * Only replaced in updateProductInfo; getTimeAfter and getTimeBefore search this list
     * directly.
     */
    private List<ProductTime> allTimes = Collections.emptyList();
    private final CombinedTimesManager combinedTimesManager;
    @Nullable private Long latestRunTime;
    private final String productName;
    private final RequestGenerator requestGenerator;

    /**
     * Constructs a {@code ProductTypeGroup} from one or two {@link ProductSettings ProductSettings}.
     *
     * @param primaryProduct       the primary product
     * @param secondaryProduct     the secondary product. May be null.
     * @param provider             the request generator
     */
    public ProductTypeGroup(@Nullable ProductSettings primaryProduct, @Nullable ProductSettings secondaryProduct, RequestGenerator provider) {
        // Either settings may be null; CombinedTimesManager receives both as given.
        this.combinedTimesManager = new CombinedTimesManager(primaryProduct, secondaryProduct);
        if (primaryProduct != null) {
            // The name comes from the primary product if present, otherwise the secondary,
            // otherwise "Unknown".
            this.productName = primaryProduct.getProduct().getProductKey().toString();
        } else {
            if (secondaryProduct != null) {
                this.productName = secondaryProduct.getProduct().getProductKey().toString();
            } else {
                this.productName = "Unknown";
            }
        }
        // A null provider throws here, after the times manager has been built.
        this.requestGenerator = Preconditions.checkNotNull(provider, "requestGenerator cannot be null");
    }

    /**
     * Returns if this product has valid data for a particular displayed time.
     *
     * @param displayedTime Display time to ask about
     * @param nowCastTime   Nowcast time corresponding with the display time
     * @return whether or not this product times object has data for these times
     */
    public boolean canTimeRepresent(long displayedTime, long nowCastTime) {
        return combinedTimesManager.canTimeRepresent(displayedTime, nowCastTime);
    }

    /**
     * Creates a {@link ProductDownloadUnit} to represent a download request for this product and time.
     *
     * @param displayedTime the time being displayed. May be non-contiguous with locationManager times. Must be >= 0.
     * @return ProductDownloadUnits to represent a specific download
     */
    public List<ProductDownloadUnit> createDownloadRequest(long displayedTime) {
        // Passes this group so the generator can read its times when building requests.
        return requestGenerator.generateRequests(displayedTime, this);
    }

    /**
     * Returns an umodifiable list.
     *
     * @return All valid times. The list is unmodified so this can be cached.
     */
    public List<ProductTime> getAllTimes() {
        // Wraps on every call, so callers cannot modify the group's list.
        return Collections.unmodifiableList(allTimes);
    }

    /**
     * Convenience method that runs the results of {@link #getAllTimes() getAllTimes} through {@link ProductTimeUtils
     * ProductTimeUtils} and returns all the valid times. This is does NOT include metadata such as product key.
     *
     * @return All valid times. The list is unmodified so this can be cached.
     */
    public List<Long> getAllValidTimes() {
        return ProductTimeUtils.convertProductTimesToValidTimes(getAllTimes());
    }

    /**
     * Returns a list of all the forecast times for the lifespan of the layer.
     *
     * @return A List of Longs representing the valid time
     */
    public List<Long> getFutureValidTimes() {
        return combinedTimesManager.getFutureValidTimes();
    }

    /**
     * Returns the runTime of the latest product.
     *
     * @return the runTime of the latest product
     */
    @CheckForNull
    public Long getLatestRunTime() {
        return latestRunTime;
    }

    /**
     * Returns a list of all the observed times for the lifespan of the layer.
     *
     * @return A List of Longs representing the valid time in milliseconds
     */
    public List<Long> getObservedValidTimes() {
        return combinedTimesManager.getObservedValidTimes();
    }

    /**
     * Returns the name of this product type group.
     *
     * @return A String representing the name of this product. It is the product key of the primary product if present,
     * otherwise that of the secondary product, otherwise "Unknown".
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Returns the {@link ProductTime} associated with a certain time. Needs to be from the times from
     * {@link #getFutureValidTimes() Observed or Future methods}
     *
     * @param time the time of the ProductTime
     * @return the {@link ProductTime}. {@code null} if the time is invalid
     */
    @CheckForNull
    public ProductTime getProductTime(long time) {
        return requestGenerator.getProductTimeFor(time, this);
    }

    /**
     * Gets the target LEVEL OF DETAIL that downloads for this ProductSettings should target.
     *
     * @param downloadCalculator the calculator
     * @param screenBounds       the bounds of the screen
     * @return the target LOD
     */
    public int getTargetLevelOfDetail(TileDownloadCalculator downloadCalculator, ScreenBounds screenBounds) {
        return combinedTimesManager.getTargetLevelOfDetail(downloadCalculator, screenBounds);
    }

    /**
     * Returns the proper display time so that we can find the tile keys for this product. This is identical to
     * displayedTime, unless this product SHOULD NOT be on the screen. If this product should not be on the screen, this
     * returns the next displayable time. If there was no next displayable time, then it returns null
     *
     * @param displayedTime the time being displayed. May be non-contiguous with locationManager times. Must be >= 0.
     * @return the proper display time that would have the {@link ProductTime} for this requesting product. Or null if
     * the product is not valid for that time
     */
    @CheckForNull
    public Long getTileDisplayTime(long displayedTime) {
        // The returned time can differ from displayedTime when the generator picks a different
        // ProductTime.
        ProductTime productTime = requestGenerator.getProductTimeFor(displayedTime, this);
        return productTime == null ? null : productTime.getValidTime();
    }

    /**
     * Gets the time after the passed in time. Not passed in time is processed into contiguous time
     *
     * @param time that to be found after
     * @return the time after it. Null if time after does not exist
     */
    @CheckForNull
    public Long getTimeAfter(long time) {
        // Adding 1 turns the inclusive search into a strictly-after one. Example: times 10, 20, 30
        // and time 20 give 30.
        ProductTime productTime = CollectionUtils.getElementGreaterThanOrEqual(allTimes, time + 1);
        return productTime == null ? null : productTime.getValidTime();
    }

    /**
     * Gets the time before the passed in time. Not passed in time is processed into contiguous time
     *
     * @param time that to be found before
     * @return the time before it. Null if time before does not exist
     */
    @CheckForNull
    public Long getTimeBefore(long time) {
        // Subtracting 1 makes the search strictly before. Example: times 10, 20, 30 and time 20
        // give 10.
        ProductTime productTime = CollectionUtils.getElementLessThanOrEqual(allTimes, time - 1);
        return productTime == null ? null : productTime.getValidTime();
    }

    /**
     * Updates the product with the new {@link ProductInfo}. If the info changed, all times and the latest run time
     * are refreshed.
     *
     * @param productKey the product key of the product info
     * @param productInfo the new productInfo
     */
    public void updateProductInfo(ProductKey productKey, ProductInfo productInfo) {
        Preconditions.checkNotNull(productKey, "productKey cannot be null");
        Preconditions.checkNotNull(productInfo, "productInfo cannot be null");

        // When the info is not an update for this group, both the times and the run time keep
        // their old values.
        if (combinedTimesManager.isUpdated(productKey, productInfo)) {
            allTimes = combinedTimesManager.updateValidTimes();
            latestRunTime = combinedTimesManager.determineLatestRunTime();
        }
    }
}
