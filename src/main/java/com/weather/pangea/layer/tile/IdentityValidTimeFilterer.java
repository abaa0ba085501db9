/*
 * Lets every valid time through unchanged, through one shared instance, since the filterer holds
 * no state.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.layer.ValidTimesFilterer;

import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Keeps every time.
 */
@Immutable
public final class IdentityValidTimeFilterer implements ValidTimesFilterer {
    /**
     * The constructor is private, so getInstance hands out only this instance.
     */
    private static final IdentityValidTimeFilterer INSTANCE = new IdentityValidTimeFilterer();

    private IdentityValidTimeFilterer() {
    }

    public static ValidTimesFilterer getInstance() {
        return INSTANCE;
    }

    @Override
    public List<Long> filterValidTimes(List<Long> validTimes, long currentTime) {
        // The given list itself is returned, not a copy, and currentTime is ignored.
        return validTimes;
    }
}
