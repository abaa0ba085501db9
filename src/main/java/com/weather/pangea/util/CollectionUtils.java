package com.weather.pangea.util;

import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public final class CollectionUtils {

    private CollectionUtils() {
        // This is a utility class, do not instantiate or subclass
    }

    public static void addIntsToList(List<Integer> list, int... values) {
        for (int value : values) {
            list.add(value);
        }
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * The first element of a list sorted against keys that compares at or above the key.
     */
    @CheckForNull
    public static <T extends Comparable<? super K>, K> T getElementGreaterThanOrEqual(List<T> sorted, K key) {
        int index = Collections.binarySearch(sorted, key);
        if (index < 0) {
            index = -index - 1;
        } else {
            while (index > 0 && sorted.get(index - 1).compareTo(key) == 0) {
                index--;
            }
        }
        return index < sorted.size() ? sorted.get(index) : null;
    }

    /**
     * The last element of a list sorted against keys that compares at or below the key.
     */
    @CheckForNull
    public static <T extends Comparable<? super K>, K> T getElementLessThanOrEqual(List<T> sorted, K key) {
        int index = Collections.binarySearch(sorted, key);
        if (index < 0) {
            index = -index - 2;
        } else {
            while (index < sorted.size() - 1 && sorted.get(index + 1).compareTo(key) == 0) {
                index++;
            }
        }
        return index >= 0 ? sorted.get(index) : null;
    }
}
