package com.weather.pangea.util;

import java.util.Iterator;
import java.util.NavigableSet;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public final class NavigableSetIterator {

    private NavigableSetIterator() {
        // This is a utility class, do not instantiate or subclass
    }

    /**
     * @return the values at or above the given one, in ascending order
     */
    public static Iterator<Long> forHigherValues(NavigableSet<Long> values, long from) {
        return values.tailSet(from, true).iterator();
    }

    /**
     * @return the values at or below the given one, in descending order
     */
    public static Iterator<Long> forLowerValues(NavigableSet<Long> values, long from) {
        return values.headSet(from, true).descendingIterator();
    }
}
