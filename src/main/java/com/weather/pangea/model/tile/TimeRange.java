/*
 * Immutable span of long values from start to end, carrying a third long called iteration. Ranges
 * order by start, then end, then iteration, which agrees with equals, so the sorted lists
 * ProductInfoBuilder stores have a stable order. The constructor rejects a start after the end,
 * while an equal start and end give a zero duration.
 */
package com.weather.pangea.model.tile;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

@Immutable
public class TimeRange implements Comparable<TimeRange> {
    private final long start;
    private final long end;
    private final long iteration;

    public TimeRange(long start, long end, long iteration) {
        this.start = start;
        this.end = end;
        this.iteration = iteration;
        // The check runs after the fields are assigned. If it fails, the constructor does not
        // return, so no range with start greater than end is ever handed out.
        Preconditions.checkArgument(start <= end, "rangeStart (%s) cannot be greater than (%s)", start, end);
    }

    @Override
    public int compareTo(TimeRange other) {
        // Explicit comparisons avoid the overflow that subtracting longs could cause. For example,
        // (0, 10, 5) sorts before (0, 20, 1) because the end decides before the iteration.
        if (start < other.start) {
            return -1;
        } else if (start > other.start) {
            return 1;
        }
        if (end < other.end) {
            return -1;
        } else if (end > other.end) {
            return 1;
        }
        if (iteration < other.iteration) {
            return -1;
        } else if (iteration > other.iteration) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeRange timeRange = (TimeRange) o;

        if (start != timeRange.start) return false;
        if (end != timeRange.end) return false;
        return iteration == timeRange.iteration;

    }

    public long getDuration() {
        // Measured in the same units as start and end: start 100 and end 160 give 60.
        return end - start;
    }

    public long getEnd() {
        return end;
    }

    public long getIteration() {
        return iteration;
    }

    public long getStart() {
        return start;
    }

    @Override
    public int hashCode() {
        // Each long is folded by XOR-ing its high and low halves, as Long.hashCode does, and the
        // results are combined with the usual multiplier 31.
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (end ^ (end >>> 32));
        result = 31 * result + (int) (iteration ^ (iteration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // The iteration field is printed under the label "increment".
        return "TimeRange{" +
                "start=" + start +
                ", end=" + end +
                ", increment=" + iteration +
                '}';
    }
}
