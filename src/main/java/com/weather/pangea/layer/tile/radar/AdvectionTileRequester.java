package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.event.AnimationPlayStateChangedEvent;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.AbstractTileRequester;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A radar tile requester for advection layers.  This requester currently keeps contiguous times visible, as well as adds
 * the latest time, for runtime advection computations.
 *
 */
@NotThreadSafe
public class AdvectionTileRequester extends AbstractTileRequester {

    private final EventBus eventBus;
    private boolean isAnimating;

    /**
     * Constructs an {@code AdvectionTileRequester} object.
     *
     * @param requestChannel       the request channel
     * @param requesterTileManager the tile manager
     * @param standardDataProvider the standard data provider
     * @param tileDownloadCalculator   the tile download calculator
     * @param primarySettings      the primary product group
     * @param secondarySettings    the secondary product groups
     * @param receiver             the tile receiver
     * @param eventBus             the event bus
     * @param pangeaBounds         pangea bounds. useful for determining valid bounds
     */
    public AdvectionTileRequester(String requestChannel, TileManager requesterTileManager, DataProvider<NativeBuffer> standardDataProvider,
            TileDownloadCalculator tileDownloadCalculator, ProductTypeGroup primarySettings,
            Collection<ProductTypeGroup> secondarySettings, TileReceiver<NativeBuffer, String> receiver, EventBus eventBus,
            LatLngBounds pangeaBounds) {
        super(requestChannel, requesterTileManager, standardDataProvider, tileDownloadCalculator, primarySettings,
                secondarySettings, receiver, pangeaBounds);
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
    }

    /**
     * Order is the latest time, then the earliest, then the interior times as reordered by
     * binaryShuffle. Example: [1, 2, 3, 4, 5] gives 5, 1, then the shuffled [2, 3, 4]. Zero or one
     * time is returned as is.
     */
    private List<Long> getTimesInContiguousOrder(ProductTypeGroup productTypeGroup) {
        List<Long> allTimes = productTypeGroup.getAllValidTimes();

        int size = allTimes.size();

        List<Long> orderedList = new ArrayList<>(size);

        if (size > 1) {
            orderedList.add(allTimes.get(size - 1));
            orderedList.add(allTimes.get(0));
            orderedList.addAll(CollectionUtils.binaryShuffle(allTimes.subList(1, size - 1)));
        } else {
            orderedList.addAll(allTimes);
        }

        return orderedList;
    }

    /**
     * The LinkedHashSet drops duplicates but keeps the priority order: current, next higher,
     * latest, earliest. Example: times {10, 20, 30, 40} with current 20 give [20, 30, 40, 10]. At
     * least one valid time is required, since TreeSet.last() throws NoSuchElementException on an
     * empty set.
     */
    private List<Long> getNonAnimatingTimes() {
        Collection<Long> times = new LinkedHashSet<>(4);
        NavigableSet<Long> allTimes = new TreeSet<>(primaryProductGroup.getAllValidTimes());

        times.add(currentTime);

        Long nextTime = allTimes.higher(currentTime);
        if (null != nextTime) {
            times.add(nextTime);
        }

        times.add(allTimes.last());
        times.add(allTimes.first());

        return new ArrayList<>(times);
    }

/*****************************************************************************************************************************************
 * Overridden methods
 ****************************************************************************************************************************************/

    @Override
    protected List<Long> getDownloadTimes() {
        /**
         * When animating, all known times are needed.  When not animating, on the current time and also times that
         * are 'nearby' to the current time to allow for jumps to other times.  If the time between those times is large,
         * then gaps in the advection layer's ability to show data occur.
         */
        return isAnimating ? getTimesInContiguousOrder(primaryProductGroup) : getNonAnimatingTimes();
    }

    @Override
    protected List<Long> getTimesForRequest(long newTime) {
        // The display time comes first, then its neighbour on the other side of newTime. Example:
        // times 10, 20, 30, newTime 25, display time 30 gives [30, 20]. An exact match yields one
        // time, and no display time yields an empty list.
        List<Long> downloadTimes = new ArrayList<>(2);

        // TODO:  This logic will eventually need to understand what 'loaded times' means, so we download these 2 times,
        // and also consider remembering them (or at least looking for them in the cache if they have been seen but
        // removed for memory reasons, so that advection always has useable data)
        Long displayTime = primaryProductGroup.getTileDisplayTime(newTime);
        if (displayTime != null) {
            downloadTimes.add(displayTime);
            if (displayTime.compareTo(newTime) > 0) {
                // In the future so add previous time
                Long previousTime = primaryProductGroup.getTimeBefore(newTime);
                if (previousTime != null) {
                    downloadTimes.add(previousTime);
                }
            } else if (displayTime.compareTo(newTime) < 0) {
                // In the past
                Long nextTime = primaryProductGroup.getTimeAfter(newTime);
                if (nextTime != null) {
                    downloadTimes.add(nextTime);
                }
            }
        }
        return downloadTimes;
    }

/*****************************************************************************************************************************************
 * Event methods
 ****************************************************************************************************************************************/

    @Subscribe(sticky = true)
    public void onAnimationPlayStateChanged(AnimationPlayStateChangedEvent animationPlayStateChangedEvent) {
        // The subscription is sticky, so the last posted play state is delivered as soon as this
        // registers.
        isAnimating = animationPlayStateChangedEvent.isPlaying();
        // Marking stale first is what makes the following request actually fetch.
        markStale();
        requestNewDataIfStale();
    }

    @Override
    public void onProductInfoUpdated() {
        // This only marks stale; the fetch happens on the next requestNewDataIfStale call.
        super.onProductInfoUpdated();

        // New times are available, so the list of times needs to be refreshed
        markStale();
    }

    @Override
    public void register() {
        super.register();
        // Registering with the bus last means a sticky event delivered immediately finds the
        // superclass already registered.
        eventBus.register(this);
    }

    @Override
    public void unregister() {
        // Unregisters in the reverse order of register.
        eventBus.unregister(this);
        super.unregister();
    }

/*****************************************************************************************************************************************
 * Update methods
 ****************************************************************************************************************************************/

    @Override
    public void updateCurrentTime(long displayTime, @Nullable Long advectionTargetTime) {
        // An unchanged time skips the superclass update and any new request.
        if (!isNewTime(displayTime, advectionTargetTime)) {
            return;
        }

        super.updateCurrentTime(displayTime, advectionTargetTime);

        // Only refetches nearby times when no advection target time is held after the superclass
        // update.
        if (null == nextTime) {
            // Update the time to look for nearby available times and add the latest
            markStale();

            requestNewDataIfStale();
        }
    }

    @Override
    public void updateScreenBounds(ScreenBounds newScreenBounds) {
        super.updateScreenBounds(newScreenBounds);

        // The visible area changed, so the times to download need to be refreshed
        markStale();

        requestNewDataIfStale();
    }
}
