package com.weather.pangea.layer;

import java.util.List;

/**
 * Narrows a product's valid times, for instance to those near the current time.
 */
public interface ValidTimesFilterer {
    /**
     * @param validTimes the product's valid times, in ascending order
     * @param currentTime the current time in milliseconds
     * @return the times to keep, in ascending order
     */
    List<Long> filterValidTimes(List<Long> validTimes, long currentTime);
}
