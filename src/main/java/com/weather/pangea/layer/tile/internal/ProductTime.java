package com.weather.pangea.layer.tile.internal;

import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.TimeRange;
import com.weather.pangea.util.ObjectUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Class that holds details about a particular time of a set of imagery. Times can be instant times (a specific moment) or ranges of time.
 */
@Immutable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProductTime implements Comparable<Long> {
    /**
     * Compared against a Long rather than another ProductTime, so Collections.binarySearch can
     * look up a millisecond time directly in a sorted List<ProductTime>. A compareTo result of 0
     * does not mean two instances are equal.
     */
    private final ProductIdentifier productIdentifier;
    private final ProductInfo productInfo;
    private final long validTime;
    @Nullable
    private final TimeRange validTimeRange;
    private final long validForward;
    private final long validBackward;
    private final boolean ignorePastTimes;

    /**
     * Constructor. The {@code validTimeRange}, when present, takes precedence over the {@code validTime}.
     *
     * @param productIdentifier the product identifier for this time
     * @param productInfo       the current info for this time
     * @param validTime         the time millis the product is considered active
     * @param validTimeRange    the time range the product is considered active
     * @param validBackward     the length of backwards time to honor in this set
     * @param validForward      the length of forward time to honor in this set
     * @param ignorePastTimes   true if times in the past are ignored, false if they are included
     */
    ProductTime(ProductIdentifier productIdentifier, ProductInfo productInfo, long validTime, @Nullable TimeRange validTimeRange, long validBackward,
                long validForward, boolean ignorePastTimes) {
        this.productIdentifier = Preconditions.checkNotNull(productIdentifier, "productIdentifier cannot be null");
        this.productInfo = Preconditions.checkNotNull(productInfo, "productInfo cannot be null");
        this.validTime = validTime;
        this.validTimeRange = validTimeRange;
        this.validForward = validForward;
        this.validBackward = validBackward;
        this.ignorePastTimes = ignorePastTimes;
    }

    private boolean isInPast() {
        // Uses the wall clock, so isInPast and isIgnored can turn from false to true for the same
        // instance over time. A range counts as past only after its end.
        return System.currentTimeMillis() > (validTimeRange != null ? validTimeRange.getEnd() : validTime);
    }

    @Override
    public int compareTo(Long anotherTime) {
        // A range compares as 0 with any time inside it, bounds included. For a range from 100 to
        // 200, both 150 and 200 give 0, 50 gives 1 and 250 gives -1.
        if (validTimeRange != null) {
            if (validTimeRange.getStart() > anotherTime) {
                return 1;
            } else if (validTimeRange.getEnd() < anotherTime) {
                return -1;
            } else {
                return 0;
            }
        }

        // anotherTime is unboxed here and in the range branch, so a null argument throws
        // NullPointerException.
        if (validTime < anotherTime) {
            return -1;
        } else if (validTime == anotherTime) {
            return 0;
        }

        return 1;
    }

    /**
     * @return a new {@link ProductDownloadUnit} from this {@code ProductTime} using the product type, product run time, and valid time.
     */
    public ProductDownloadUnit createDownloadUnit() {
        Long runTime = productInfo.getLatestRunTime(productIdentifier.getExtraDimensions());
        // The range, when present, is used for the request instead of validTime.
        RequestTime requestTime = (validTimeRange == null) ? new RequestTime(validTime, runTime) : new
                RequestTime(validTimeRange, runTime);
        return new ProductDownloadUnit(productIdentifier, requestTime);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ProductTime that = (ProductTime) obj;

        // All seven fields take part, the same set that hashCode combines.
        if (validTime != that.validTime) {
            return false;
        } else if (validBackward != that.validBackward) {
            return false;
        } else if (validForward != that.validForward) {
            return false;
        } else if (ignorePastTimes != that.ignorePastTimes) {
            return false;
        } else if (!productIdentifier.equals(that.productIdentifier)) {
            return false;
        } else if (!productInfo.equals(that.productInfo)) {
            return false;
        }
        return ObjectUtils.equalsWithNull(validTimeRange, that.validTimeRange);
    }

    /**
     * @return the valid time, in milliseconds
     */
    public long getValidTime() {
        return validTime;
    }

    @CheckForNull
    public TimeRange getValidTimeRange() {
        return validTimeRange;
    }

    @Override
    public int hashCode() {
        int result = productIdentifier.hashCode();
        result = 31 * result + productInfo.hashCode();
        // Folds the high and low 32 bits of each long into an int, the usual way to hash a long.
        result = 31 * result + (int) (validTime ^ (validTime >>> 32));
        result = 31 * result + (validTimeRange != null ? validTimeRange.hashCode() : 0);
        result = 31 * result + (int) (validBackward ^ (validBackward >>> 32));
        result = 31 * result + (int) (validForward ^ (validForward >>> 32));
        result = 31 * result + (ignorePastTimes ? 1 : 0);
        return result;
    }

    /**
     * @return true if time is in the past (and therefore ignored) and the user has indicated to ignore past times
     */
    public boolean isIgnored() {
        return ignorePastTimes && isInPast();
    }

    /**
     * Evaluates whether a particular time is valid with respect to {@code validBackward} and {@code validForward} times as well as containment by the valid
     * time range if available.
     */
    public boolean isValidFor(long time) {
        long start;
        long end;
        if (validTimeRange == null) {
            start = validTime;
            end = validTime;
        } else {
            start = validTimeRange.getStart();
            end = validTimeRange.getEnd();
        }

        // A value of -1 for validBackward or validForward means unbounded in that direction. For
        // validTime 1000, validBackward 300 and validForward 200, the time is valid from 700 to
        // 1200. With validBackward -1 it is valid for any time up to 1200.
        long adjustedStartTime = ((validBackward == -1) ? Long.MIN_VALUE : start - validBackward);
        long adjustedEndTime = ((validForward == -1) ? Long.MAX_VALUE : end + validForward);
        // Both ends are inclusive.
        return time >= adjustedStartTime && time <= adjustedEndTime;
    }

    @Override
    public String toString() {
        return "ProductTime{" +
                "productIdentifier=" + productIdentifier +
                ", productInfo=" + productInfo +
                ", validTime=" + validTime +
                ", validTimeRange=" + validTimeRange +
                ", validBackward=" + validBackward +
                ", validForward=" + validForward +
                '}';
    }
}
