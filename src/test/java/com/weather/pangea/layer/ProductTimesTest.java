/*
 * Builds a ProductTypeGroup from one observed and one forecast product with fixed valid times,
 * then checks how the two time lists are merged and which display time each request generator
 * picks for a map time. It also checks the download requests that follow from that time, and how
 * valid-time filterers, alone and chained, narrow a list. clockAt supplies a frozen TimeProvider,
 * so the filterers and generators that read the clock give the same result on every run. Times are
 * small millisecond numbers, so each expected result can be traced by hand.
 */
package com.weather.pangea.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.layer.tile.IdentityValidTimeFilterer;
import com.weather.pangea.layer.tile.NearestTimeRequestGenerator;
import com.weather.pangea.layer.tile.internal.ProductSettings;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.tile.AbstractRequestGenerator;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfoBuilder;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.ProductMetaDataBuilder;
import com.weather.pangea.model.tile.RequestGenerator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The times a layer's products offer, and the time picked for what the map shows.
 */
public class ProductTimesTest {
    /**
     * Both products have type 1 and no extra parameters; only their keys differ.
     */
    private static final ProductIdentifier OBSERVED = product("observed");
    private static final ProductIdentifier FORECAST = product("forecast");
    private static final ValidTimesFilterer IDENTITY = IdentityValidTimeFilterer.getInstance();

    private static ProductIdentifier product(String code) {
        return new ProductIdentifier(new ProductKey(code), Collections.<String, String>emptyMap(), 1);
    }

    /**
     * A clock frozen at the given millisecond, so anything that reads the time sees that value.
     */
    private static TimeProvider clockAt(final long time) {
        return new TimeProvider() {
            @Override
            public long getCurrentTimeMillis() {
                return time;
            }
        };
    }

    /**
     * Observed 10, 20, 30 and forecast 30, 40, 50. Without a window each time stands from itself
     * on; with one, for that long either side of it.
     */
    private static ProductTypeGroup group(RequestGenerator generator, ValidTimesFilterer pastFilterer, Long window) {
        // The past filterer is applied to the observed product only, while the forecast always
        // keeps all its times. The same window is passed for both products.
        ProductTypeGroup group = new ProductTypeGroup(
                new ProductSettings(OBSERVED, pastFilterer, window, window, false),
                new ProductSettings(FORECAST, IDENTITY, window, window, false),
                generator);
        // The times are given out of order, so the sorting seen in getObservedValidTimes comes
        // from the group.
        group.updateProductInfo(OBSERVED.getProductKey(), new ProductInfoBuilder()
                .setMetaData(new ProductMetaDataBuilder().setDataUrl("o").build())
                .setValidTimes(Arrays.asList(30L, 10L, 20L)).build());
        // The forecast's 30 repeats the last observed time, and the forecast carries a run time of
        // 25.
        group.updateProductInfo(FORECAST.getProductKey(), new ProductInfoBuilder()
                .setMetaData(new ProductMetaDataBuilder().setDataUrl("f").build())
                .setValidTimes(Arrays.asList(30L, 40L, 50L)).setRunTime(25L).build());
        return group;
    }

    /**
     * Tries the earlier time first and falls back on the later time when there is no earlier one.
     */
    private static RequestGenerator earlierThenLater() {
        return new FallbackRequestGenerator(Arrays.<AbstractRequestGenerator>asList(
                new EarlierTimeRequestGenerator(), new LaterTimeRequestGenerator()));
    }

    @Test
    public void forecastTimesFollowTheObservedOnes() {
        ProductTypeGroup group = group(earlierThenLater(), IDENTITY, null);
        assertEquals(Arrays.asList(10L, 20L, 30L), group.getObservedValidTimes());
        // The forecast's 30 is dropped from the future times because it is already an observed
        // time.
        assertEquals(Arrays.asList(40L, 50L), group.getFutureValidTimes());
        assertEquals(Long.valueOf(25L), group.getLatestRunTime());
        // Without a window, 37 falls in the span of 30, which lasts until 40, so the earlier
        // generator picks 30.
        assertEquals(Long.valueOf(30L), group.getTileDisplayTime(37));
        assertEquals(Long.valueOf(40L), group.getTimeAfter(30));
        assertEquals(Long.valueOf(20L), group.getTimeBefore(30));
        // the forecast's run goes with its requests
        assertEquals(Long.valueOf(25L), group.createDownloadRequest(45).get(0).getRequestTime().getRunTime());
    }

    @Test
    public void generatorsPickTheirTime() {
        // With a 10 ms window, 37 is 3 from 40 and 7 from 30, so 40 is nearest. 35 is 5 from each,
        // and the tie goes to 30.
        assertEquals(Long.valueOf(40L), group(new NearestTimeRequestGenerator(), IDENTITY, 10L).getTileDisplayTime(37));
        assertEquals(Long.valueOf(30L), group(new NearestTimeRequestGenerator(), IDENTITY, 10L).getTileDisplayTime(35));
        // Without a window, 40 has not begun at 37, so only 30 covers it.
        assertEquals(Long.valueOf(30L), group(new NearestTimeRequestGenerator(), IDENTITY, null).getTileDisplayTime(37));
        // 5 comes before every time: the later generator picks 10, and the earlier generator finds
        // nothing.
        assertEquals(Long.valueOf(10L), group(new LaterTimeRequestGenerator(), IDENTITY, 10L).getTileDisplayTime(5));
        assertNull(group(new EarlierTimeRequestGenerator(), IDENTITY, 10L).getTileDisplayTime(5));
        // before every time, the earlier generator falls back on the later one
        assertEquals(Long.valueOf(10L), group(earlierThenLater(), IDENTITY, 10L).getTileDisplayTime(5));
        // a time standing for 2 ms covers 31 but not 35
        assertEquals(Long.valueOf(30L), group(earlierThenLater(), IDENTITY, 2L).getTileDisplayTime(31));
        // 35 is 5 past 30 and 5 before 40, both beyond a 2 ms window, so no time is picked and no
        // download request is made.
        assertNull(group(earlierThenLater(), IDENTITY, 2L).getTileDisplayTime(35));
        assertEquals(Collections.emptyList(), group(earlierThenLater(), IDENTITY, 2L).createDownloadRequest(35));
        // the clock, not the map, picks the time
        ProductTypeGroup clocked = group(new SystemTimeOverrideRequestGenerator(earlierThenLater(), clockAt(47)), IDENTITY, null);
        // The frozen clock at 47 takes the place of the requested 10, and the earlier generator
        // picks 40, the latest time not after 47.
        assertEquals(40L, clocked.createDownloadRequest(10).get(0).getRequestTime().getTime());
    }

    @Test
    public void filterersNarrowTheTimes() {
        List<Long> times = Arrays.asList(10L, 20L, 30L, 40L);
        // Ten milliseconds back from 30 keeps the times from 20 on, and 40, which lies after the
        // reference time, stays.
        assertEquals(Arrays.asList(20L, 30L, 40L), new PastIntervalValidTimeFilterer(10, IDENTITY).filterValidTimes(times, 30));
        // A zero interval leaves only the latest observed time, 30.
        assertEquals(Arrays.asList(30L), group(earlierThenLater(), new PastIntervalValidTimeFilterer(0L, IDENTITY), null)
                .getObservedValidTimes());
        // The same filterer keeps the two middle times with the clock at 25, the first two with
        // the clock before every time, and only the last with the clock after them all.
        assertEquals(Arrays.asList(20L, 30L), new SystemTimeValidTimesFilterer(2, IDENTITY, clockAt(25)).filterValidTimes(times, 0));
        assertEquals(Arrays.asList(10L, 20L), new SystemTimeValidTimesFilterer(2, IDENTITY, clockAt(5)).filterValidTimes(times, 0));
        assertEquals(Arrays.asList(40L), new SystemTimeValidTimesFilterer(2, IDENTITY, clockAt(45)).filterValidTimes(times, 0));
        // filterers chain
        assertEquals(Arrays.asList(30L), new PastIntervalValidTimeFilterer(10,
                new SystemTimeValidTimesFilterer(1, IDENTITY, clockAt(35))).filterValidTimes(times, 30));
    }
}
