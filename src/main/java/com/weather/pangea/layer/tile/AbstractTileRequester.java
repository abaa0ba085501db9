/*
 * Builds tile download requests for one layer from a primary product group plus support groups,
 * and sends them to a data provider. Subclasses supply the times: getDownloadTimes feeds
 * requestNewData, while getTimesForRequest feeds createTileRequest. In requestNewData each
 * download time is mapped through the primary group to a display time and duplicates are dropped.
 * Each primary product request for a display time is then bundled with the support groups'
 * requests at that product's actual time. requestNewData does nothing until screen bounds are set
 * and the current time is not -1, and markStale with requestNewDataIfStale lets a caller retry a
 * request that could not be sent yet.
 */
package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadCalculator;
import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.dal.TileReceiver;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.dal.TileRequestBuilder;
import com.weather.pangea.dal.TileRequestFilterer;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.geom.Tile;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
public abstract class AbstractTileRequester implements RequestSupportTileRequester {

    private final DataProvider<NativeBuffer> dataProvider;
    private final String layerId;

    /**
     * Handed to the data provider with every request sent by requestNewData.
     */
    private final TileReceiver<NativeBuffer, String> receiver;
    /**
     * Built from the tile manager so that tiles it already reports as loaded can be skipped.
     */
    private final TileRequestFilterer<String> filterer;
    protected final ProductTypeGroup primaryProductGroup;
    private final Collection<ProductTypeGroup> supportProductGroups;
    private final LatLngBounds layerBounds;
    private final TileDownloadCalculator downloadCalculator;

    /**
     * -1 is the "no time yet" sentinel that hasInvalidState checks, so requestNewData sends
     * nothing before a real time is set.
     */
    protected long currentTime = -1;
    /**
     * Holds the run time passed to updateCurrentTime, and isNewTime compares against it.
     */
    @Nullable
    protected Long nextTime;
    private ScreenBounds currentScreenBounds;

    /**
     * Set by markStale and cleared only by a requestNewData call that actually sends a request.
     */
    private boolean requestIsStale;

    protected AbstractTileRequester(String layerId,
            TileManager tileManager,
            DataProvider<NativeBuffer> dataProvider,
            TileDownloadCalculator downloadCalculator,
            ProductTypeGroup primaryGroup,
            Collection<ProductTypeGroup> secondaryGroups,
            TileReceiver<NativeBuffer, String> receiver,
            LatLngBounds layerBounds) {
        Preconditions.checkNotNull(secondaryGroups, "supportProductGroups cannot be null");
        Preconditions.checkNotNull(tileManager, "tileManager cannot be null");

        this.receiver = Preconditions.checkNotNull(receiver, "receiver cannot be null");

        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");
        this.dataProvider = Preconditions.checkNotNull(dataProvider, "dataProvider cannot be null");

        filterer = new TileLoadedRequestFilter(tileManager);
        primaryProductGroup = Preconditions.checkNotNull(primaryGroup, "primaryProductGroup cannot be null");
        this.downloadCalculator = Preconditions.checkNotNull(downloadCalculator, "downloadCalculator cannot be null");
        // Copied and wrapped, so later changes to the caller's collection do not change which
        // support products are requested.
        supportProductGroups = Collections.unmodifiableCollection(new ArrayList<ProductTypeGroup>(secondaryGroups));
        this.layerBounds = Preconditions.checkNotNull(layerBounds, "layerBounds cannot be null");
    }

    /**
     * Display times already seen are skipped, and download times with no display time are dropped.
     * For example, download times 100, 160 and 200 that map to 100, 100 and 200 yield units for
     * 100 and 200 once each.
     */
    private List<TileDownloadUnit> getDownloadUnits() {
        List<TileDownloadUnit> downloadUnits = new ArrayList<TileDownloadUnit>();
        List<Long> downloadTimes = getDownloadTimes();
        Collection<Long> displayTimes = new HashSet<Long>(downloadTimes.size());
        for (Long downloadTime : downloadTimes) {
            Long displayTime = primaryProductGroup.getTileDisplayTime(downloadTime);
            if (displayTime != null) {
                if (displayTimes.add(displayTime)) {
                    downloadUnits.addAll(getDownloadUnitsForTime(displayTime));
                }
            }
        }
        return downloadUnits;
    }

    /**
     * Produces one unit per primary product request, indexed 0, 1, 2… in that order. Support
     * groups are asked for the primary product's actual time, which can differ from
     * tileDisplayTime, and the unit's run time comes from the primary product only. With two
     * primary requests and one support group returning one product each, the result is two units
     * of two products each, at indices 0 and 1.
     */
    private Collection<TileDownloadUnit> getDownloadUnitsForTime(final long tileDisplayTime) {
        List<ProductDownloadUnit> primaryProductRequests = primaryProductGroup.createDownloadRequest(tileDisplayTime);
        Collection<TileDownloadUnit> downloadUnits = new ArrayList<>(primaryProductRequests.size());
        int requestIndex = 0;
        for (ProductDownloadUnit primaryProduct : primaryProductRequests) {
            List<ProductDownloadUnit> allProductsForTime = new ArrayList<ProductDownloadUnit>(supportProductGroups.size() + 1);
            allProductsForTime.add(primaryProduct);
            long actualTime = primaryProduct.getRequestTime().getTime();
            for (ProductTypeGroup supportGroup : supportProductGroups) {
                allProductsForTime.addAll(supportGroup.createDownloadRequest(actualTime));
            }
            Long runTime = primaryProduct.getRequestTime().getRunTime();
            TileDownloadUnit downloadUnit = new TileDownloadUnit(new RequestTime(actualTime, runTime), allProductsForTime, requestIndex++);
            downloadUnits.add(downloadUnit);
        }
        return downloadUnits;
    }

    private boolean hasInvalidState() {
        return currentScreenBounds == null || currentTime == -1;
    }

    /**
     * Unlike requestNewData, this uses the requested times directly as display times without
     * mapping or deduplication, and sets no layer bounds. It neither reads nor changes the stale
     * flag, and returns null when nothing is to be downloaded or the level of detail is -1.
     */
    @Override
    public TileRequest createTileRequest(ScreenBounds screenBounds, long time) {
        Collection<TileDownloadUnit> downloadUnits = new ArrayList<TileDownloadUnit>();
        List<Long> times = getTimesForRequest(time);
        for (Long displayTime : times) {
            downloadUnits.addAll(getDownloadUnitsForTime(displayTime));
        }
        int lod = primaryProductGroup.getTargetLevelOfDetail(downloadCalculator, screenBounds);
        TileRequest tileRequest = null;
        if (!downloadUnits.isEmpty() && lod != -1) {
            tileRequest = new TileRequestBuilder(layerId, screenBounds).addAllTilesToDownload(downloadUnits)
                    .setTargetLevelOfDetail(lod)
                    .build();
        }
        return tileRequest;

    }

    @Override
    public DataProvider<NativeBuffer> getDataProvider() {
        return dataProvider;
    }

    TileDownloadCalculator getDownloadCalculator() {
        return downloadCalculator;
    }

    protected abstract List<Long> getDownloadTimes();

    LatLngBounds getLayerBounds() {
        return layerBounds;
    }

    TileReceiver<NativeBuffer, String> getReceiver() {
        return receiver;
    }

    protected abstract List<Long> getTimesForRequest(long time);

    /**
     * Reports a change when the time differs or a non-null run time differs from the stored one,
     * and a null run time alone never counts. With currentTime 100 and nextTime 5, (100, null)
     * gives false and (100, 6) gives true.
     */
    protected boolean isNewTime(final long newTime, @Nullable Long newRunTime) {
        boolean newRunTimeIsDifferent = newRunTime != null && !newRunTime.equals(nextTime);
        return currentTime != newTime || newRunTimeIsDifferent;
    }

    protected void markStale() {
        requestIsStale = true;
    }

    @Override
    public void onProductInfoUpdated() {
        // do nothing
    }

    @Override
    public void register() {
        // do nothing
    }

    @Override
    public void requestNewData() {
        // With no bounds or time, the stale flag is left as it was.
        if (hasInvalidState()) {
            return;
        }

        //currentScreenBounds is non-null here because we've made sure the state is valid.
        List<TileDownloadUnit> downloadUnits = getDownloadUnits();
        int targetLod = primaryProductGroup.getTargetLevelOfDetail(downloadCalculator, currentScreenBounds);
        // The stale flag is cleared only when a request is actually sent. An early return, with
        // nothing to download or with the product opted out at this zoom (-1), leaves it set, so
        // requestNewDataIfStale tries again.
        if (downloadUnits.isEmpty() || targetLod == -1) {
            return;
        }

        requestIsStale = false;

        TileRequest request = new TileRequestBuilder(layerId, currentScreenBounds)
                .addAllTilesToDownload(downloadUnits)
                .setTargetLevelOfDetail(targetLod)
                .setLayerBounds(layerBounds)
                .build();
        dataProvider.downloadTiles(request, receiver, filterer, downloadCalculator, "");
    }

    @Override
    public void requestNewDataIfStale() {
        if (requestIsStale) {
            requestNewData();
        }
    }

    @Override
    public void unregister() {
        // do nothing
    }

    /**
     * Only stores the values; nothing is requested or marked stale here, so callers must follow up
     * with requestNewData or markStale.
     */
    @Override
    public void updateCurrentTime(final long newTime, @Nullable Long runTime) {
        currentTime = newTime;
        nextTime = runTime;
    }

    @Override
    public void updateScreenBounds(final ScreenBounds newScreenBounds) {
        this.currentScreenBounds = Preconditions.checkNotNull(newScreenBounds, "bounds cannot be null");
    }

    /**
     * A tile counts as needing download unless the tile manager reports it loaded for its tile,
     * product type and the time of the request time; the run time is not passed.
     */
    private static class TileLoadedRequestFilter implements TileRequestFilterer<String> {

        private final TileManager tileManager;

        TileLoadedRequestFilter(TileManager tileManager) {
            this.tileManager = tileManager;
        }

        @Override
        public boolean isDownloadNeeded(TileDownloadParameters tileDownloadParameters, String key) {
            Tile tile = tileDownloadParameters.getTile();
            int productType = tileDownloadParameters.getProductDownloadUnit().getProduct().getType();
            return !tileManager.isTileLoaded(tile, productType, tileDownloadParameters.getTileRequestTime().getTime());
        }
    }

}
