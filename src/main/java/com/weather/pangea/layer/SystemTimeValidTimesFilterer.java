package com.weather.pangea.layer;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Keeps a number of times around the clock: the last one at or before the system time and those
 * after it, then hands them to another filterer.
 */
@Immutable
public class SystemTimeValidTimesFilterer implements ValidTimesFilterer {
    private final int count;
    private final ValidTimesFilterer delegate;
    private final TimeProvider timeProvider;

    /**
     * @param count how many times to keep
     * @param delegate the filterer that takes the kept times
     */
    public SystemTimeValidTimesFilterer(int count, ValidTimesFilterer delegate) {
        this(count, delegate, new TimeProvider());
    }

    SystemTimeValidTimesFilterer(int count, ValidTimesFilterer delegate, TimeProvider timeProvider) {
        Preconditions.checkArgument(count > 0, "count must be positive");
        this.count = count;
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
        this.timeProvider = timeProvider;
    }

    @Override
    public List<Long> filterValidTimes(List<Long> validTimes, long currentTime) {
        long now = timeProvider.getCurrentTimeMillis();
        int first = 0;
        while (first + 1 < validTimes.size() && validTimes.get(first + 1) <= now) {
            first++;
        }
        List<Long> kept = new ArrayList<>(validTimes.subList(first, Math.min(first + count, validTimes.size())));
        return delegate.filterValidTimes(kept, currentTime);
    }
}
