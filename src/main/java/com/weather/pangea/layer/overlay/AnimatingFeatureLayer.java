/*
 * Feature layer that follows the animation clock. An AnimationTimeListener, registered on the
 * event bus with the layer, calls requestNewDataIfStale on each time or frame change. That method
 * points the loading bucket at the displayed time, adds features and posts a LayerTimeChangeEvent.
 * It then sets the loading request for the frame being fetched and requests its tiles, plus tiles
 * for the next frame when a prefetch time exists.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.dal.TileDownloadUnit;
import com.weather.pangea.event.LayerTimeChangeEvent;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * {@link Layer} for rendering feature data frames as an animation.
 *
 * @see AnimatingFeatureLayerBuilder
 */
public class AnimatingFeatureLayer extends DataFeatureLayer {
    /**
     * Passed to the bucket as the current time when no request times exist for the displayed time.
     */
    private static final long NO_DATA_TIME = -1L;

    private final AnimatingFeatureLoadingBucket loadingBucket;
    private final AnimationTimeListener timeListener;

    AnimatingFeatureLayer(AnimatingFeatureLayerBuilder builder) {
        super(builder);
        // The cast holds because AnimatingFeatureLayerBuilder.createLoadingBucket returns an
        // AnimatingFeatureLoadingBucket.
        this.loadingBucket = (AnimatingFeatureLoadingBucket) builder.getLoadingBucket();
        this.timeListener = new AnimationTimeListener(new AnimationTimeListener.OnTimeChangeListener() {
            @Override
            public void onTimeChange() {
                requestNewDataIfStale();
            }
        });
    }

    /**
     * Removes through the iterator, so the list must support removal; a prefetch unit whose
     * request time is already in the loading set is dropped so it is not requested alongside the
     * loading units.
     */
    private void filterPrefetch(Iterable<TileDownloadUnit> prefetchDownloadUnits, Collection<RequestTime> loadingRequestTimes) {
        Iterator<TileDownloadUnit> it = prefetchDownloadUnits.iterator();
        while(it.hasNext()) {
            TileDownloadUnit downloadUnit = it.next();
            RequestTime requestTime = downloadUnit.getTileRequestTime();
            if (loadingRequestTimes.contains(requestTime)) {
                it.remove();
            }
        }
    }

    /** {@inheritDoc} */
    @CheckForNull
    @Override
    public Long getCurrentTime() {
        // Boxed from the listener's long, so this is never null; it is -1 until a TimeChangedEvent
        // arrives.
        return timeListener.getCurrentTime();
    }

    /** @see Layer#isAnimating() */
    @Override
    public boolean isAnimating() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void register() {
        super.register();
        // The listener is registered after the parent and unregistered before it, so its callbacks
        // only run while the layer is registered.
        eventBus.register(timeListener);
    }

    @Override
    protected void requestNewDataIfStale() {
        // The listener's time goes through the calculator before request times are generated from
        // it.
        long currentTime = dataFeatureTimesCalculator.getCurrentTimeFromAnimatingTime(timeListener.getCurrentTime());
        Collection<RequestTime> currentRequestTimes = dataFeatureTimesCalculator.generateRequestTimesFromTime(currentTime);
        if (currentRequestTimes.isEmpty()) {
            loadingBucket.setCurrentRequest(NO_DATA_TIME, currentRequestTimes);
        } else {
            loadingBucket.setCurrentRequest(currentTime, currentRequestTimes);
        }
        addFeatures();
        eventBus.post(new LayerTimeChangeEvent(this, currentTime));

        long loadingTime = timeListener.getLoadingTime();
        Collection<RequestTime> loadingRequestTimes = dataFeatureTimesCalculator.generateRequestTimesFromTime(loadingTime);
        // downloadUnits is extended with prefetch units below, so it must be a mutable list.
        List<TileDownloadUnit> downloadUnits = dataFeatureTimesCalculator.getDownloadUnitsForTime(loadingTime, 0);
        loadingBucket.setLoadingRequest(loadingRequestTimes);

        Long prefetchTime = timeListener.getPrefetchTime();
        if (prefetchTime != null) {
            List<TileDownloadUnit> prefetchDownloadUnits = dataFeatureTimesCalculator.getDownloadUnitsForTime(prefetchTime, 1);
            filterPrefetch(prefetchDownloadUnits, loadingRequestTimes);
            downloadUnits.addAll(prefetchDownloadUnits);
        }
        requestData(downloadUnits);
    }

    /** {@inheritDoc} */
    @Override
    public void unregister() {
        eventBus.unregister(timeListener);
        super.unregister();
    }
}
