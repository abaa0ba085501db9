package com.weather.pangea.layer;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Keeps the times no more than an interval before the current time, and the later ones, then
 * hands them to another filterer. An interval of 0 keeps the current time alone of the past.
 */
@Immutable
public class PastIntervalValidTimeFilterer implements ValidTimesFilterer {
    private final long interval;
    private final ValidTimesFilterer delegate;

    /**
     * @param interval how far before the current time, in milliseconds, times are kept
     * @param delegate the filterer that takes the kept times
     */
    public PastIntervalValidTimeFilterer(long interval, ValidTimesFilterer delegate) {
        Preconditions.checkArgument(interval >= 0, "interval cannot be negative");
        this.interval = interval;
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
    }

    @Override
    public List<Long> filterValidTimes(List<Long> validTimes, long currentTime) {
        List<Long> kept = new ArrayList<>(validTimes.size());
        for (Long time : validTimes) {
            if (time >= currentTime - interval) {
                kept.add(time);
            }
        }
        return delegate.filterValidTimes(kept, currentTime);
    }
}
