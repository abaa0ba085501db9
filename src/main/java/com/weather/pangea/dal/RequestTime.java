package com.weather.pangea.dal;

import com.weather.pangea.model.tile.TimeRange;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * The time of a product to download, with the model run it comes from when the product has runs.
 * A product valid over a range of time is requested by that range, and its time is the range's
 * start.
 */
@Immutable
public class RequestTime {
    private final long time;
    @Nullable
    private final Long runTime;
    @Nullable
    private final TimeRange timeRange;

    public RequestTime(long time, @Nullable Long runTime) {
        this.time = time;
        this.runTime = runTime;
        this.timeRange = null;
    }

    public RequestTime(TimeRange timeRange, @Nullable Long runTime) {
        this.time = timeRange.getStart();
        this.runTime = runTime;
        this.timeRange = timeRange;
    }

    public long getTime() {
        return time;
    }

    @CheckForNull
    public Long getRunTime() {
        return runTime;
    }

    @CheckForNull
    public TimeRange getTimeRange() {
        return timeRange;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestTime that = (RequestTime) o;
        if (time != that.time) return false;
        if (runTime != null ? !runTime.equals(that.runTime) : that.runTime != null) return false;
        return timeRange != null ? timeRange.equals(that.timeRange) : that.timeRange == null;
    }

    @Override
    public int hashCode() {
        int result = (int) (time ^ (time >>> 32));
        result = 31 * result + (runTime != null ? runTime.hashCode() : 0);
        result = 31 * result + (timeRange != null ? timeRange.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RequestTime{" +
                "time=" + time +
                ", runTime=" + runTime +
                ", timeRange=" + timeRange +
                '}';
    }
}
