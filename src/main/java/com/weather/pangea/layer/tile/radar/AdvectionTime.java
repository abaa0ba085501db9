package com.weather.pangea.layer.tile.radar;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Encapsulates 0, 1, or 2 times for advection rendering. Only the 'loaded' times should be passed in.
 */
@Immutable
class AdvectionTime {
    /**
     * -1 means absent for every field, so a real time of -1 cannot be stored.
     */
    private final long beforeTime;
    private final long exactTime;
    private final long nextTime;

    /**
     * Creates a new immutable instance.
     *
     * @param beforeTime time to use for data before the given time, -1 for not present
     * @param exactTime  time to use for data exactly at the given time, -1 for not present
     * @param nextTime   time to use for data after the given time, -1 for not present
     */
    AdvectionTime(long beforeTime, long exactTime, long nextTime) {
        this.beforeTime = beforeTime;
        this.exactTime = exactTime;
        this.nextTime = nextTime;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdvectionTime that = (AdvectionTime) o;

        if (beforeTime != that.beforeTime) {
            return false;
        }
        if (exactTime != that.exactTime) {
            return false;
        }
        return nextTime == that.nextTime;
    }

    /**
     * Returns the time to use for data before the given time, -1 for not present
     *
     * @return the time
     */
    public long getBeforeTime() {
        return beforeTime;
    }

    /**
     * Returns the time to use for data matching the given time, -1 for not present
     *
     * @return the time
     */
    public long getExactTime() {
        return exactTime;
    }

    /**
     * Returns the time to use for data after the given time, -1 for not present
     *
     * @return the time
     */
    public long getNextTime() {
        return nextTime;
    }

    /**
     * Returns a list of the times which should be considered when rendering.  This will be the before and after times.
     *
     * @return the list of times
     */
    public List<Long> getTimesInRendering() {
        // The exact time is deliberately left out; before comes first, then next, each only if
        // present.
        List<Long> times = new ArrayList<>(2);
        if (beforeTime != -1) {
            times.add(beforeTime);
        }
        if (nextTime != -1) {
            times.add(nextTime);
        }
        return times;
    }

    /**
     * Returns true if there is data which should be displayed above the default map, that is if the exact time is set.
     *
     * @return true if there is data, false otherwise.
     */
    public boolean hasSomethingToShow() {
        // TODO: Check that there's enough data to render both before and next times, otherwise can't display.
        return exactTime != -1;
    }

    @Override
    public int hashCode() {
        // Folds each long's high and low halves, consistent with equals comparing all three
        // fields.
        int result = (int) (beforeTime ^ (beforeTime >>> 32));
        result = 31 * result + (int) (exactTime ^ (exactTime >>> 32));
        result = 31 * result + (int) (nextTime ^ (nextTime >>> 32));
        return result;
    }

    /**
     * Determines if the new requested time is closer to either this object's before time, or exact time.  If neither time is set.
     * the time comparison is not run, so true is returned.
     *
     * @param requestedTime the requested time to compare to
     * @return true if the requested time is closer or closest in all cases, false otherwise
     */
    boolean isTimeCloser(long requestedTime) {
        // With no exact time there is nothing to compare against, so any request counts as closer.
        if (!hasSomethingToShow()) {
            return true;
        }
        // If the times match, there really isn't anything for this time to look for
        if (beforeTime == exactTime) {
            // Data exactly at the requested time cannot be improved on.
            return false;
        }
        // Here beforeTime is the single neighbour found, which may lie after exactTime. Example:
        // before 10, exact 20: 15 gives true, 5 gives false.
        if (nextTime == -1) {
            // We only have a before or after time, so the requested time should match that one
            return beforeTime < exactTime ? requestedTime > beforeTime : requestedTime < beforeTime;
        } else {
            // Closer means inside (before, exact] or [exact, next). Example: 10, 20, 30: 25 gives
            // true, 30 gives false.
            return (requestedTime > beforeTime && requestedTime <= exactTime) || (requestedTime < nextTime && requestedTime >= exactTime);
        }
    }

    @Override
    public String toString() {
        return "AdvectionTime{"
                + "beforeTime=" + beforeTime
                + ", exactTime=" + exactTime
                + ", nextTime=" + nextTime
                + '}';
    }
}
