/*
 * Holds an optional manager for observed times and one for forecast times, and merges them into
 * one time line. updateValidTimes first takes a current time, which is the last observed valid
 * time or else the first forecast valid time. It then refilters the observed manager, and then the
 * forecast manager, whose fallback flag depends on whether observed times survived. It returns the
 * observed times followed by the forecast times. Other queries go to the observed manager when it
 * exists and can answer, and otherwise to the forecast manager.
 */
package com.weather.pangea.layer.tile.internal;

import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * A holding class for multiple {@link ProductTimesManager} objects of different product types (observed versus
 * forecast).
 *
 * @see ProductTimesManager
 */
@NotThreadSafe
class CombinedTimesManager {
    /**
     * Null when no observed settings were given, so every method checks it before use; the same
     * rule holds for the forecast manager below.
     */
    @Nullable
    private final ProductTimesManager observedTimesManager;

    @Nullable
    private final ProductTimesManager futureTimesManager;

    /**
     * Constructor. A manager is only created for non-null settings.
     */
    CombinedTimesManager(@Nullable ProductSettings observedSettings, @Nullable ProductSettings forecastSettings) {
        if (observedSettings == null) {
            observedTimesManager = null;
        } else {
            observedTimesManager = new ProductTimesManager(observedSettings);
        }

        if (forecastSettings == null) {
            futureTimesManager = null;
        } else {
            futureTimesManager = new ProductTimesManager(forecastSettings);
        }

    }

    /**
     * Returns the latest observed valid time if there is one, otherwise the earliest future valid time.
     */
    @CheckForNull
    private Long getCurrentTime() {
        // Uses the last element of the observed list, not the first. With observed valid times
        // [100, 200] the result is 200. With no observed times and forecast times [300, 400] it is
        // 300. With neither it is null.
        Long lastObservedTime = null;
        if (observedTimesManager != null) {
            List<Long> times = observedTimesManager.getAllValidTimes();
            if (!times.isEmpty()) {
                lastObservedTime = times.get(times.size() - 1);
            }
        }
        if (lastObservedTime != null) {
            return lastObservedTime;
        }

        if (futureTimesManager != null) {
            List<Long> times = futureTimesManager.getAllValidTimes();
            if (!times.isEmpty()) {
                return times.get(0);
            }
        }

        return null;
    }

    private List<ProductTime> getFutureTimes() {
        return futureTimesManager == null ? Collections.<ProductTime>emptyList() : futureTimesManager.getTimes();
    }

    private List<ProductTime> getObservedTimes() {
        return observedTimesManager == null ? Collections.<ProductTime>emptyList() : observedTimesManager.getTimes();
    }

    /**
     * A null current time means neither manager had any valid times. In that case the manager
     * converts its product times to time ranges instead of filtering around a time.
     */
    private void updateProductTimes(@Nullable ProductTimesManager timesManager, @Nullable Long currentTime, boolean forecastFallbackEnabled) {
        if (timesManager == null) {
            return;
        }
        if (currentTime == null) {
            timesManager.updateProductTimeToTimeRanges();
        } else {
            timesManager.filterTimes(currentTime, forecastFallbackEnabled);
        }
    }

    boolean canTimeRepresent(long time, long runTime) {
        // A time at or before the latest observed valid time is answered by the observed manager.
        // If that time is 500, a time of 500 goes to observed and 501 goes to forecast. Without a
        // forecast manager, later times yield false.
        if (observedTimesManager != null && time <= observedTimesManager.getLatestValidTime()) {
            return observedTimesManager.canTimeRepresent(time, runTime);
        } else if (futureTimesManager != null) {
            return futureTimesManager.canTimeRepresent(time, runTime);
        }

        return false;
    }

    @CheckForNull
    Long determineLatestRunTime() {
        return futureTimesManager == null ? null : futureTimesManager.getRunTime();
    }

    List<Long> getFutureValidTimes() {
        return ProductTimeUtils.convertProductTimesToValidTimes(getFutureTimes());
    }

    List<Long> getObservedValidTimes() {
        return ProductTimeUtils.convertProductTimesToValidTimes(getObservedTimes());
    }

    /**
     * The observed manager wins when both exist; -1 means neither manager exists.
     */
    int getTargetLevelOfDetail(TileDownloadCalculator calculator, ScreenBounds bounds) {
        if (observedTimesManager != null) {
            return observedTimesManager.getTargetLevelOfDetail(calculator, bounds);
        } else if (futureTimesManager != null) {
            return futureTimesManager.getTargetLevelOfDetail(calculator, bounds);
        }

        return -1;
    }

    boolean isUpdated(ProductKey identifier, ProductInfo productInfo) {
        return (observedTimesManager != null && observedTimesManager.updateProductInfo(identifier, productInfo))
                || (futureTimesManager != null && futureTimesManager.updateProductInfo(identifier, productInfo));
    }

    List<ProductTime> updateValidTimes() {
        // get the current time to determine what times are relevant or past
        Long currentTime = getCurrentTime();

        // Observed times are always filtered with forecast fallback off, and this must run before
        // the forecast manager is filtered.
        updateProductTimes(observedTimesManager, currentTime, false);

        // this is dependent on above updates, so don't rearrange
        List<ProductTime> observedTimes = getObservedTimes();

        // the forecast filtering depends on whether the observed product returned any values
        updateProductTimes(futureTimesManager, currentTime, !observedTimes.isEmpty());

        // this is dependent on above updates, so don't rearrange
        List<ProductTime> futureTimes = getFutureTimes();

        // combine the results, observed times first followed by future times
        List<ProductTime> combinedTimes = new ArrayList<>(
                observedTimes.size() + futureTimes.size());
        // Observed entries come before forecast entries; callers searching this list rely on that
        // order.
        combinedTimes.addAll(observedTimes);
        combinedTimes.addAll(futureTimes);
        return combinedTimes;
    }
}
