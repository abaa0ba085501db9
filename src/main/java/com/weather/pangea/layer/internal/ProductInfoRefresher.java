package com.weather.pangea.layer.internal;

import android.os.Handler;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductInfo;

import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Runs a layer's product info refresh task on the UI handler: at once when resumed or asked to,
 * then again after each answer, at the given rate or else the shortest refresh time of the
 * layer's products, and sooner after a failure. Nothing runs while paused.
 */
@NotThreadSafe
public class ProductInfoRefresher {
    static final long RETRY_AFTER_FAILURE_MS = 30_000L;

    private final Handler handler;
    @Nullable
    private final Long refreshRate;
    private long productRefreshRate = -1;
    @Nullable
    private Runnable refreshTask;
    private boolean running;
    private final Runnable scheduledRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * @param refreshRate how often to refresh, in milliseconds; null to follow the products' own
     *                    refresh times
     */
    public ProductInfoRefresher(Handler handler, @Nullable Long refreshRate) {
        this.handler = Preconditions.checkNotNull(handler, "handler cannot be null");
        this.refreshRate = refreshRate;
    }

    private void schedule(long delay) {
        handler.removeCallbacks(scheduledRefresh);
        if (running && delay > 0) {
            handler.postDelayed(scheduledRefresh, delay);
        }
    }

    private long getInterval() {
        return refreshRate != null ? refreshRate : productRefreshRate;
    }

    public void setRefreshTask(Runnable refreshTask) {
        this.refreshTask = Preconditions.checkNotNull(refreshTask, "refreshTask cannot be null");
    }

    public void resume() {
        if (!running) {
            running = true;
            refresh();
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(scheduledRefresh);
    }

    public void refresh() {
        handler.removeCallbacks(scheduledRefresh);
        if (refreshTask != null) {
            refreshTask.run();
        }
    }

    /**
     * Takes a product's refresh time from its new info and schedules the next refresh.
     */
    public void addProductInfo(ProductInfo productInfo) {
        long refreshTime = productInfo.getMetaData().getRefreshTimeMs();
        if (refreshTime > 0 && (productRefreshRate < 0 || refreshTime < productRefreshRate)) {
            productRefreshRate = refreshTime;
        }
        schedule(getInterval());
    }

    public void markRefreshFailed() {
        long interval = getInterval();
        schedule(interval > 0 ? Math.min(interval, RETRY_AFTER_FAILURE_MS) : RETRY_AFTER_FAILURE_MS);
    }
}
