package com.weather.pangea.layer;

import java.util.List;

/**
 * Narrows a product's valid times, for instance to those near the current time.
 */
public interface ValidTimesFilterer {
    /**
     * @param validTimes the product's valid times, in ascending order
     * @param currentTime the product's current time: its latest observed time, or its first
     *                    forecast time when it has no observed ones
     * @return the times to keep, in ascending order
     */
    List<Long> filterValidTimes(List<Long> validTimes, long currentTime);
}
