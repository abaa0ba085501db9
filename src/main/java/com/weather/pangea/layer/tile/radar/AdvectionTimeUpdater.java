package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.TileTimeFinder;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.util.ObjectUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.Contract;

/**
 * Updates the before/exact/next times for the advection tile requester.
 *
 */
@NotThreadSafe
class AdvectionTimeUpdater {
    // Constant value that represents no data to show
    private static final AdvectionTime NO_DATA_TIME = new AdvectionTime(-1, -1, -1);

    private final ProductTypeGroup productTypeGroup;
    private final TileTimeFinder timeFinder;

    /**
     * -1 means unset; shouldShowSomething needs both LODs, both times and the bounds set.
     */
    private int motionLod = -1;
    private int dataLod = -1;

    @Nullable private ScreenBounds screenBounds;
    private boolean refreshAfterDataChanges;

    private long displayTime = -1;
    private long exactTime = -1;

    /**
     * NO_DATA_TIME has no exact time, so updateTime treats it as a request to search again.
     */
    private AdvectionTime currentTime = NO_DATA_TIME;

    /**
     * Creates a new instance.
     *
     * @param timeFinder       the time finder
     * @param productTypeGroup the product type group
     */
    AdvectionTimeUpdater(TileTimeFinder timeFinder, ProductTypeGroup productTypeGroup) {
        this.timeFinder = Preconditions.checkNotNull(timeFinder, "timeFinder cannot be null");
        this.productTypeGroup = Preconditions.checkNotNull(productTypeGroup, "productTypeGroup cannot be null");
    }

    /**
     * A refresh is also needed when the exact time crosses to the other side of the display time.
     * Example: display 100, exact 90 then 110 refreshes; exact 90 then 95 does not.
     */
    private boolean doesTimeRequiresRefresh(long requestedDisplayTime, long exactTime) {
        if (requestedDisplayTime != this.displayTime) {
            // A different display time always requires a refresh
            return true;
        }
        return timeCompare(this.displayTime, this.exactTime) != timeCompare(requestedDisplayTime, exactTime);

    }

    @Contract("!null -> true")
    private boolean shouldShowSomething(@Nullable ScreenBounds screenBounds) {
        return motionLod != -1 && dataLod != -1 && displayTime != -1 && exactTime != -1 && screenBounds != null;
    }

    private int timeCompare(long t1, long t2) {
        return t1 == t2 ? 0 : (t1 < t2 ? -1 : 1);
    }

    /**
     * Returns the current data level of detail being used.
     *
     * @return the LOD, -1 if not set.
     */
    int getDataLod() {
        return dataLod;
    }

    /**
     * Returns the current motion level of detail being used.
     *
     * @return the LOD, -1 if not set.
     */
    int getMotionLod() {
        return motionLod;
    }

    /**
     * Forces the next call to {@code updateTime} to generate a new AdvectionTime object.
     */
    public void invalidate() {
        this.currentTime = NO_DATA_TIME;
    }

    /**
     * Determines if the passed in new time should update our current time. The currentTime variable is only updated if this is true
     * Currently, if refreshAfterDataChanges is true, then we look for times that are closer than the current one. Otherwise,
     * we check if we already have a time being shown.
     *
     * @param newTime the new time
     * @return the updated time, null if no new time created
     */
    @CheckForNull
    AdvectionTime onDataChange(long newTime) {
        // With refresh on, only a closer time rebuilds. With it off, only an empty current time
        // rebuilds.
        if (refreshAfterDataChanges) {
            if (!currentTime.isTimeCloser(newTime)) {
                return null;
            }
        } else {
            if (currentTime.hasSomethingToShow()) {
                return null;
            }
        }

        // Reset first so updateTime searches instead of returning the current value.
        currentTime = NO_DATA_TIME;
        return updateTime();
    }

    /**
     * Sets the data level of detail that should be used.
     *
     * @param level the level of detail
     * @return the updated time, null if no new time created
     */
    @CheckForNull
    AdvectionTime setDataLod(int level) {
        dataLod = level;
        currentTime = NO_DATA_TIME;
        return updateTime();
    }

    /**
     * Sets the motion level of detail that should be used.
     *
     * @param level the level of detail
     * @return the updated time, null if no new time created
     */
    @CheckForNull
    AdvectionTime setMotionLod(int level) {
        motionLod = level;
        currentTime = NO_DATA_TIME;
        return updateTime();
    }

    /**
     * Sets whether or not data changes should have the requester refresh its time or not
     *
     * @param shouldRefreshAfterDataChanges true if the requester should refresh its time when new data is added, false otherwise
     */
    void setRefreshAfterDataChanges(boolean shouldRefreshAfterDataChanges) {
        this.refreshAfterDataChanges = shouldRefreshAfterDataChanges;
    }

    /**
     * Updates the screen bounds, and data and motion LODs in one call.
     *
     * @param screenBounds the screen bounds
     * @param dataLod      the data LOD
     * @param motionLod    the motion LOD
     * @return the updated time, null if no new time created
     */
    @CheckForNull
    AdvectionTime updateScreenBounds(ScreenBounds screenBounds, int dataLod, int motionLod) {
        this.screenBounds = Preconditions.checkNotNull(screenBounds, "screenBounds cannot be null");
        this.dataLod = dataLod;
        this.motionLod = motionLod;
        currentTime = NO_DATA_TIME;
        return updateTime();
    }

    /**
     * Runs the updater. If not all of the variables have been set, shouldShowSomething returns false and this method
     * exits early.
     * Returns the new or potentially updated AdvectionTime object, or null if updateTime shouldShowSomething is false.
     * If we have something to show the before and next times dont need to be updated. Otherwise we try to find loaded
     * related times and build the before, exact, and next times from them. If we are unable to find such a time, we leave
     * everything unchanged.
     *
     * @return the updated AdvectionTime
     */
    @CheckForNull
    AdvectionTime updateTime() {
        if (!shouldShowSomething(screenBounds)) {
            return null;
        }

        // A shown time keeps its neighbours; only the exact time is updated.
        if (currentTime.hasSomethingToShow()) {
            // We know we currently have a before time so lets make sure to update exact
            if (currentTime.getExactTime() != exactTime) {
                currentTime = new AdvectionTime(currentTime.getBeforeTime(), exactTime, currentTime.getNextTime());
            }
            return currentTime;
        }

        // Searches at the larger of the two LODs.
        int lod = Math.max(dataLod, motionLod);

        // screenBounds is non-null here because shouldShowSomething checked it.
        Long beforeTime = timeFinder.findLoadedTimeAtOrBefore(screenBounds.getBounds(), lod, exactTime);
        Long nextTime = timeFinder.findLoadedTimeAtOrAfter(screenBounds.getBounds(), lod, exactTime);

        // With no loaded neighbours, currentTime is returned unchanged, still with nothing to
        // show.
        if (beforeTime == null && nextTime == null) {
            // We have no related times
            // Do nothing
        } else if (beforeTime != null && nextTime != null) {
            // We have before and after which is good
            long nextTimeNumber = beforeTime.equals(exactTime) ? -1 : nextTime;
            currentTime = new AdvectionTime(beforeTime, exactTime, nextTimeNumber);
        } else {
            // Exactly one neighbour exists; it is used only if the product can represent the exact
            // time with it.
            Long earlierTime = ObjectUtils.findFirstNonNull(beforeTime, nextTime);
            if (productTypeGroup.canTimeRepresent(earlierTime, exactTime)) {
                currentTime = new AdvectionTime(earlierTime, exactTime, -1);
            }
        }

        return currentTime;
    }

    /**
     * Updates the required state and runs the updater. Returns the new or potentially updated AdvectionTime object
     * or null if there is nothing to show
     *
     * @param displayTime the requested display time
     * @param exactTime   the matching exact time
     * @return the updated AdvectionTime
     */
    @CheckForNull
    AdvectionTime updateTime(long displayTime, long exactTime) {
        // Must be computed before the fields are overwritten, because the check compares against
        // the stored values.
        boolean updateTime = doesTimeRequiresRefresh(displayTime, exactTime);

        this.displayTime = displayTime;
        this.exactTime = exactTime;

        if (updateTime) {
            // Without a refresh, the current value is kept and only its exact time is patched.
            currentTime = NO_DATA_TIME;
        }
        return updateTime();
    }
}
