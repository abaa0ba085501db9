package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * A {@link TileRequester} type that will request and maintain both the current and next time,
 * requesting new data whenever the times, the screen bounds or the product info change.
 *
 */
@NotThreadSafe
public class FrameBasedTileRequester extends AbstractTileRequester {

    /**
     * Initializes a requester by linking all needed components. Use {@link #updateCurrentTime} or
     * {@link #updateScreenBounds} to initialize and perform the first request.
     *
     * @param id the ID of the layer that this requester operates for
     * @param dataManager the manager that will tell this requester when data is needed
     * @param dataProvider the data provider that will get the requested data
     * @param downloadCalculator a downloader for determining which tiles to download
     * @param primaryProductGroup the product group used for time-driven behavior
     * @param supportProductGroups if the layer uses support products, the additional product
     *                             specs required for the layer to render (support for the
     *                             layer, not for the product group)
     * @param dataReceiver the receiver of any data received from the provider
     * @param visibleLayerBounds the bounds of the visible screen
     */
    public FrameBasedTileRequester(String id, TileManager dataManager,
                                   DataProvider<NativeBuffer> dataProvider,
                                   TileDownloadCalculator downloadCalculator,
                                   ProductTypeGroup primaryProductGroup,
                                   Collection<ProductTypeGroup> supportProductGroups,
                                   TileReceiver<NativeBuffer, String> dataReceiver,
                                   LatLngBounds visibleLayerBounds) {

        super(id, dataManager, dataProvider, downloadCalculator, primaryProductGroup,
                supportProductGroups, dataReceiver, visibleLayerBounds);
    }

    @Override
    protected List<Long> getDownloadTimes() {
        // The current time is always requested. The next time is added after it only when
        // non-null, so the list holds one or two entries.
        return nextTime == null ? Collections.singletonList(currentTime) :
                Arrays.asList(currentTime, nextTime);
    }

    @Override
    protected List<Long> getTimesForRequest(long requestedTime) {
        // Only the display time of the primary product group is requested, if there is one.
        Long displayTime = primaryProductGroup.getTileDisplayTime(requestedTime);
        // If the primary product group has no display time for the requested time, the request
        // gets an empty list and nothing is fetched for that time.
        return displayTime != null ? Collections.singletonList(displayTime) : Collections.emptyList();
    }

    @Override
    public void onProductInfoUpdated() {
        super.onProductInfoUpdated();
        // This only marks the data stale. No request is issued here; the next time or bounds
        // update triggers it.
        markStale();
    }

    @Override
    public void updateCurrentTime(long currentTime, @Nullable Long nextTime) {
        // Identical times return early, so repeated calls with the same times neither mark stale
        // nor request again.
        if (!isNewTime(currentTime, nextTime)) {
            return;
        }
        // The base class gets the new times before the stale check, so the request below works
        // from them.
        super.updateCurrentTime(currentTime, nextTime);
        markStale();
        requestNewDataIfStale();
    }

    @Override
    public void updateScreenBounds(ScreenBounds screenBounds) {
        // Unlike times, bounds are not compared. Every call marks stale and requests.
        super.updateScreenBounds(screenBounds);
        markStale();
        requestNewDataIfStale();
    }
}
