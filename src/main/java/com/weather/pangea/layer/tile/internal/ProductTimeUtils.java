package com.weather.pangea.layer.tile.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.ThreadSafe;

/**
 * Helper utilities for finding the closest before or after {@link ProductTime}, given a value and a list of
 * {@link ProductTime} instances.
 */
@ThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ProductTimeUtils {
    private ProductTimeUtils() {
    }

    /**
     * Returns a list of valid times only (those without time ranges) given the list of times to process.
     */
    static List<Long> convertProductTimesToValidTimes(Collection<ProductTime> productTimes) {
        // Entries with a time range are skipped, so the result may be shorter than the input. The
        // remaining times keep their order.
        List<Long> validTimes = new ArrayList<Long>(productTimes.size());

        for (ProductTime productTime : productTimes) {
            if (productTime.getValidTimeRange() == null) {
                validTimes.add(productTime.getValidTime());
            }
        }

        return validTimes;
    }

    private static CloseTimes findClosestValidElements(List<ProductTime> values, long time) {
        Preconditions.checkNotNull(values, "values cannot be null");

        if (values.isEmpty()) {
            return new CloseTimes(null, null);
        }

        // values must be sorted ascending by ProductTime.compareTo for this search to work. A time
        // inside a ranged entry counts as an exact match.
        int index = Collections.binarySearch(values, time);
        if (index >= 0) {
            ProductTime exactMatch = values.get(index);

            // no need to search for further elements as this is valid and a precise match, provided it is not ignored
            if (!exactMatch.isIgnored()) {
                return new CloseTimes(exactMatch, exactMatch);
            }
        } else {
            // Decodes the insertion point: -3 becomes 2, the index of the first entry greater than
            // time, so index - 1 is the last entry below it.
            index = -(index + 1);
        }

        // The walk stops at the first entry not valid for time and then returns null. Only ignored
        // entries are stepped over, never invalid ones.
        ProductTime before = getNonIgnoredTime(values, index - 1, time, -1); // look backwards starting one position back
        ProductTime after = getNonIgnoredTime(values, index, time, 1); // look forward starting at the position identified by binary search

        return new CloseTimes(before, after);
    }

    /**
     * Given a list of {@link ProductTime} instances and a search time, return the closest {@link ProductTime}
     * at or after the search time. If no such time is found {@code null} is returned.
     *
     * @param productTimes the list of product times to consider, must not be null
     * @param validTime    the time to search on
     * @return a {@code ProductTime} at or later than the search
     */
    @CheckForNull
    public static ProductTime getClosestAfterValidElement(List<ProductTime> productTimes, long validTime) {
        return findClosestValidElements(productTimes, validTime).afterOrOn;
    }

    /**
     * Given a list of {@link ProductTime} instances and a search time, return the closest {@link ProductTime}
     * at or before the search time. If no such time is found {@code null} is returned.
     *
     * @param productTimes the list of product times to consider, must not be null
     * @param validTime    the time to search on
     * @return a {@code ProductTime} at or before than the search
     */
    @CheckForNull
    public static ProductTime getClosestBeforeValidElement(List<ProductTime> productTimes, long validTime) {
        return findClosestValidElements(productTimes, validTime).beforeOrOn;
    }

    /**
     * @return the closest {@link ProductTime} instance to the {@code validTime}, if there is a tie between two
     * times, the earlier time is chosen
     */
    @CheckForNull
    public static ProductTime getClosestValidElement(List<ProductTime> productTimes, long validTime) {
        CloseTimes times = findClosestValidElements(productTimes, validTime);

        ProductTime before = times.beforeOrOn;
        ProductTime after = times.afterOrOn;

        if (before != null && after != null) {
            // Distances use getValidTime even for ranged entries. Ties go to the earlier entry:
            // for time 150 with before at 100 and after at 200, both deltas are 50 and before is
            // returned.
            long beforeDelta = validTime - before.getValidTime();
            long afterDelta = after.getValidTime() - validTime;

            return afterDelta >= beforeDelta ? before : after;
        } else {
            return before != null ? before : after;
        }
    }

    /**
     * Given a list of {@link ProductTime} instances and a search time, return the {@link ProductTime} that has an
     * exact match for valid time (or null if there is no match).
     *
     * @param productTimes the list of product times to consider, must not be null
     * @param validTime    the time to search on
     * @return a {@code ProductTime} at the exact search match
     */
    @CheckForNull
    public static ProductTime getExactValidElement(List<ProductTime> productTimes, long validTime) {
        Preconditions.checkNotNull(productTimes, "values cannot be null");

        // Unlike the other lookups, this neither skips ignored entries nor checks isValidFor. For
        // a ranged entry, any time inside the range counts as exact.
        int index = Collections.binarySearch(productTimes, validTime);
        if (index >= 0) {
            return productTimes.get(index);
        }

        return null;
    }

    @CheckForNull
    private static ProductTime getNonIgnoredTime(List<ProductTime> values, int index, long searchTime, int delta) {
        ProductTime timeToCheck;
        // Stops at the first entry that is out of bounds, not valid for searchTime, or not
        // ignored. Only the last case returns a non-null result.
        while ((timeToCheck = getTimeAtIndex(values, index, searchTime)) != null && timeToCheck.isIgnored()) {
            // continue loop as we have not yet found the best match
            index = index + delta;
            continue;
        }

        return timeToCheck;
    }

    /**
     * Returns the time at the given index if within range and valid for the search time, or null.
     */
    @CheckForNull
    private static ProductTime getTimeAtIndex(List<ProductTime> values, int index, long searchTime) {
        if (index >= 0 && index < values.size()) {
            ProductTime productTime = values.get(index);
            return !productTime.isValidFor(searchTime) ? null : productTime;
        }

        return null;
    }

    private static class CloseTimes {
        @Nullable
        final ProductTime beforeOrOn;
        @Nullable
        final ProductTime afterOrOn;

        CloseTimes(@Nullable ProductTime beforeOrOn, @Nullable ProductTime afterOrOn) {
            this.beforeOrOn = beforeOrOn;
            this.afterOrOn = afterOrOn;
        }
    }
}
