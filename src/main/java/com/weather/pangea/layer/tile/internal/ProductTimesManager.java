package com.weather.pangea.layer.tile.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaData;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * A simple class that is a responsible for updating the times of a Product. Useful because it allows
 * for refactoring of updating times and providing a public method.
 *
 */
@NotThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ProductTimesManager {

    @Nullable private ProductInfo productInfo;
    private final ProductSettings productSettings;
    private List<ProductTime> times = new ArrayList<>();

    ProductTimesManager(ProductSettings productSettings) {
        this.productSettings = Preconditions.checkNotNull(productSettings, "productSettings cannot be null");
    }

    /**
     * Builds a point-in-time ProductTime with no TimeRange, using the validity window the settings
     * give for this product's metadata.
     */
    private ProductTime createNewProductTime(long validTime, ProductInfo productInfo) {
        ProductMetaData metaData = productInfo.getMetaData();
        long validBackward = productSettings.getValidBackward(metaData);
        long validForward = productSettings.getValidForward(metaData);

        return new ProductTime(productSettings.getProduct(), productInfo, validTime, null,
                validBackward, validForward, productSettings.isIgnorePastTimes());
    }

    /**
     * Requires allValidTimes sorted ascending for the binary search. The result starts strictly
     * after currentTime and is a view backed by the given list. Example: [10, 20, 30] with
     * currentTime 20 or 25 both give [30].
     */
    private List<Long> filterByCurrentTime(Long currentTime, List<Long> allValidTimes) {
        // The filter times should start one after the current time
        int startTimeIndex = Collections.binarySearch(allValidTimes, currentTime);
        if (startTimeIndex >= 0) {
            startTimeIndex++;
        } else {
            // A miss returns -(insertion point) - 1, so this recovers the index of the first
            // greater time. Example: 25 in [10, 20, 30] returns -3, giving 2.
            startTimeIndex = -startTimeIndex - 1;
        }

        // Go onto the next unit and get the list of valid times
        return allValidTimes.subList(startTimeIndex, allValidTimes.size());
    }

    /**
     * Returns if this product can provide valid data for a particular displayed time. This reported <em>even when the product
     * is disabled</em>
     *
     * @param displayedTime Display time to ask about
     * @param nowCastTime   Nowcast time corresponding with the display time
     * @return whether or not this product times object can provide data for these times
     */
    boolean canTimeRepresent(long displayedTime, long nowCastTime) {
        // With no ProductInfo yet, nothing can be represented.
        return productInfo != null && createNewProductTime(displayedTime, productInfo).isValidFor(nowCastTime);
    }

    /**
     * Filters the valid times using the filter and the currentTime and creates the
     * list of {@link ProductTime ProductTimes}. It will first grab the list of all the valid times.
     * Then it will filter based on the current time and if rate limiting is applied for the layer.
     *
     * @param currentTime the current time
     * @param isFilterTimes whether we should filter these times or not
     */
    void filterTimes(Long currentTime, boolean isFilterTimes) {
        // Without ProductInfo the existing times are left untouched.
        if (productInfo == null) {
            // Todo: log this
            return;
        }

        // We first get all valid times of the product
        List<Long> allValidTimes = getAllValidTimes();

        // if we are filtering, then filter based on the current time and maybe even rate limit
        allValidTimes = isFilterTimes ? filterByCurrentTime(currentTime, allValidTimes) : allValidTimes;
        // The settings filter runs whether or not isFilterTimes is set; the flag only controls the
        // current-time cut.
        List<Long> validFutureTimes = productSettings.getFilter().filterValidTimes(allValidTimes, currentTime);
        ProductMetaData metaData = productInfo.getMetaData();
        long validBackward = productSettings.getValidBackward(metaData);
        long validForward = productSettings.getValidForward(metaData);

        List<ProductTime> productTimes = new ArrayList<>(validFutureTimes.size());
        for (long time : validFutureTimes) {
            productTimes.add(new ProductTime(productSettings.getProduct(), productInfo, time,
                    null, validBackward, validForward, productSettings.isIgnorePastTimes()));
        }
        // Replaced as a whole, never mutated in place, so lists already handed out by getTimes
        // stay consistent.
        times = Collections.unmodifiableList(productTimes);
    }

    /**
     * Gets ALL the valid time ranges for this product. The filter does not matter The RunTime and anything else does.
     *
     * @return a list of {@link TimeRange TimeRanges}
     */
    List<TimeRange> getAllValidTimeRanges() {
        if (productInfo == null) {
            // Todo: log this
            return Collections.emptyList();
        }

        return productInfo.getValidRanges(productSettings.getProduct().getExtraDimensions());
    }

    /**
     * Get all the valid times of this product. This is unfiltered so it represents what it would be if the user had just
     * started the game.
     *
     * @return A {@link List} of valid times.
     */
    List<Long> getAllValidTimes() {
        if (productInfo == null) {
            // Todo: log this
            return Collections.emptyList();
        }

        return productInfo.getValidTimes(productSettings.getProduct().getExtraDimensions());
    }

    /**
     * Gets the latest valid time among all of the times.
     *
     * @return A long representing the latest valid time.
     */
    long getLatestValidTime() {
        List<Long> validTimes = getAllValidTimes();
        // Takes the last element as the latest, so this relies on getValidTimes being ascending.
        // An empty list gives Long.MIN_VALUE.
        return validTimes.isEmpty() ? Long.MIN_VALUE : validTimes.get(validTimes.size() - 1);
    }

    @CheckForNull
    Long getRunTime() {
        return productInfo == null ? null : productInfo.getLatestRunTime(productSettings.getProduct().getExtraDimensions());
    }

    /**
     * Gets the target LEVEL OF DETAIL that downloads for this product should target.
     *
     * @param downloadCalculator the calculator
     * @param screenBounds       the bounds of the screen
     * @return the target lod
     */
    int getTargetLevelOfDetail(TileDownloadCalculator downloadCalculator, ScreenBounds screenBounds) {
        // -1 signals that no ProductInfo has arrived yet.
        return productInfo == null ? -1 : downloadCalculator.getTargetLevelOfDetail(productInfo, screenBounds);
    }

    /**
     * Gets the times of this product. Please note that filter times must be called to update this
     *
     * @return list of product times.
     */
    List<ProductTime> getTimes() {
        return times;
    }

    /**
     * If the {@link ProductKey productKey} matches the key of this product, the {@link ProductInfo productInfo}
     * is replaced and the times are cleared. Otherwise no update is made.
     *
     * @param productKey  The {@link ProductKey productKey} to check
     * @param productInfo The new {@link ProductInfo productInfo}
     * @return Whether this product's {@link ProductInfo productInfo} was updated
     */
    boolean updateProductInfo(ProductKey productKey, ProductInfo productInfo) {
        // productKey must not be null, since equals is called on it.
        if (productKey.equals(productSettings.getProduct().getProductKey())) {
            this.productInfo = productInfo;
            // Old times are dropped so they cannot outlive their ProductInfo. They stay empty
            // until filterTimes or updateProductTimeToTimeRanges runs again.
            times = Collections.emptyList();
            return true;
        }
        return false;
    }

    /**
     * Takes each {@link TimeRange TimeRanges} and iterates through the {@link ProductTime ProductTimes} and
     * changes to the {@link TimeRange TimeRange} value. This does NOT filter or apply any real filter
     */
    void updateProductTimeToTimeRanges() {
        if (productInfo != null) {
            ProductMetaData metaData = productInfo.getMetaData();
            long validBackward = productSettings.getValidBackward(metaData);
            long validForward = productSettings.getValidForward(metaData);

            List<TimeRange> timeRanges = getAllValidTimeRanges();
            List<ProductTime> productTimes = new ArrayList<>(timeRanges.size());
            for (TimeRange r : timeRanges) {
                // -1 as the valid time marks a range-based ProductTime, with the TimeRange
                // carrying the span.
                productTimes.add(new ProductTime(productSettings.getProduct(), productInfo, -1L,
                        r, validBackward, validForward, productSettings.isIgnorePastTimes()));
            }
            times = Collections.unmodifiableList(productTimes);
        }
    }
}
