package com.weather.pangea.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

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

    /**
     * Orders values so that each level of a binary subdivision comes before the next: the middle,
     * then the middles of both halves, and so on. Loading times in this order fills an animation
     * evenly.
     */
    public static <T> Collection<T> binaryShuffle(List<T> values) {
        Collection<T> result = new ArrayList<>(values.size());
        Queue<int[]> ranges = new ArrayDeque<>();
        ranges.add(new int[]{0, values.size()});
        while (!ranges.isEmpty()) {
            int[] range = ranges.remove();
            if (range[0] < range[1]) {
                int middle = (range[0] + range[1]) / 2;
                result.add(values.get(middle));
                ranges.add(new int[]{range[0], middle});
                ranges.add(new int[]{middle + 1, range[1]});
            }
        }
        return result;
    }

    /**
     * Takes the first element of each list, then the second of each, and so on; a shorter list
     * simply runs out.
     */
    public static <T> List<T> interleave(Collection<List<T>> lists) {
        List<T> result = new ArrayList<>();
        for (int index = 0; result.size() < totalSize(lists); index++) {
            for (List<T> list : lists) {
                if (index < list.size()) {
                    result.add(list.get(index));
                }
            }
        }
        return result;
    }

    private static int totalSize(Collection<? extends List<?>> lists) {
        int size = 0;
        for (List<?> list : lists) {
            size += list.size();
        }
        return size;
    }
}
