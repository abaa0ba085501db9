/*
 * Turns an animation time into the request times and tile download units for one primary product
 * group. getCurrentTimeFromAnimatingTime clamps or snaps a time against the product time the group
 * reports for it. generateRequestTimesFromTime builds tile download units for a time and keeps
 * only their request times. The group is the only state; it is set once and checked non-null.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
class DataFeatureTimesCalculator {

    /**
     * Source of both product times and download requests for every calculation here.
     */
    private final ProductTypeGroup primaryProductGroup;

    DataFeatureTimesCalculator(ProductTypeGroup primaryProductGroup) {
        this.primaryProductGroup = Preconditions.checkNotNull(primaryProductGroup, "primaryProductGroup could not be null");
    }

    /**
     * Keeps one request time per download in iteration order, duplicates included; an empty input
     * gives an empty list.
     */
    private Collection<RequestTime> getTimesForDownloads(Collection<TileDownloadUnit> downloads) {
        Collection<RequestTime> requests = new ArrayList<>(downloads.size());
        for(TileDownloadUnit tileDownloadUnit : downloads) {
            requests.add(tileDownloadUnit.getTileRequestTime());
        }

        return requests;
    }

    protected Collection<RequestTime> generateRequestTimesFromTime(long currentTime) {
        // Sequence 0 is passed because only the request times of these units are kept.
        Collection<TileDownloadUnit> allDownloadUnits = getDownloadUnitsForTime(currentTime, 0);
        return getTimesForDownloads(allDownloadUnits);
    }

    /**
     * Example: with a valid range ending at 1000, time 1500 gives 1000 and time 800 stays 800.
     * With no range the product's valid time is used, and with no product time the input is
     * returned unchanged.
     */
    protected long getCurrentTimeFromAnimatingTime(long time) {
        ProductTime productTime = primaryProductGroup.getProductTime(time);

        long currentTime;
        if (productTime != null) {
            TimeRange range = productTime.getValidTimeRange();
            if (range != null) {
                // Only the upper end of the range is applied; a time before the range start passes
                // through as is.
                currentTime = Math.min(time, range.getEnd());
            } else {
                currentTime = productTime.getValidTime();
            }
        } else {
            currentTime = time;
        }

        return currentTime;
    }

    /**
     * Wraps each product download unit alone in its own tile download unit, keeping that unit's
     * request time and the given sequence, so n product units give n tile units in the group's
     * order.
     */
    protected List<TileDownloadUnit> getDownloadUnitsForTime(long validTime, int sequence) {
        List<ProductDownloadUnit> furthestDownloadUnits = primaryProductGroup.createDownloadRequest(validTime);
        List<TileDownloadUnit> downloadUnits = new ArrayList<>(furthestDownloadUnits.size());
        for (ProductDownloadUnit downloadUnit : furthestDownloadUnits) {
            List<ProductDownloadUnit> downloadParams = Collections.singletonList(downloadUnit);
            TileDownloadUnit tileDownloadUnit = new TileDownloadUnit(downloadUnit.getRequestTime(), downloadParams, sequence);
            downloadUnits.add(tileDownloadUnit);
        }

        return downloadUnits;
    }
}
