/*
 * Splits a tile request into one job per tile and time, and runs those jobs on a fixed set of
 * daemon worker threads that share one queue. download asks the calculator for four groups of
 * parameters. It answers the ones outside the layer's bounds with NO_DATA and the ones the
 * filterer rejects with FILTERED, in one batch on the caller's thread. It groups the rest into
 * TileJobs whose weights it computes before queueing them. Each worker repeatedly takes a job, and
 * each job fetches its parameters through the fetcher and sends all of their results to the
 * receiver at once.
 */
package com.weather.pangea.dal;

import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.internal.LogUtil;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.ThreadSafe;

/**
 * Downloads the tiles of requests on worker threads. The tiles that the calculator picks and the
 * filterer still needs are fetched one tile and time at a time, the visible ones and the earliest
 * times of a request first, and each tile's results are handed to the receiver together. Tiles
 * outside the layer's bounds are not fetched and answer with no data. A new request of a layer
 * replaces what is still waiting of its last one.
 */
@ThreadSafe
public class TileDownloader<TileDataT> {
    private static final String TAG = "TileDownloader";

    /**
     * Shared by every worker and every call to download, so the jobs of all layers wait in this
     * one queue.
     */
    private final BlockingDownloadQueue queue = new BlockingDownloadQueue();
    private final TileFetcher<TileDataT> fetcher;

    public TileDownloader(TileFetcher<TileDataT> fetcher, int threads) {
        this.fetcher = Preconditions.checkNotNull(fetcher, "fetcher cannot be null");
        // A zero or negative count starts no workers, so jobs are queued but none runs.
        for (int i = 0; i < threads; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, TAG + "-" + i);
            // Daemon workers do not keep the JVM running once the other threads have finished.
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void work() {
        while (true) {
            try {
                // A RuntimeException thrown by one job is logged and the worker goes on to the
                // next job. Only an interrupt while waiting in take ends the thread.
                queue.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "Download failed", e);
            }
        }
    }

    public <UserDataT> void download(TileRequest request, Map<ProductIdentifier, ProductInfo> productInfo,
                                     TileReceiver<TileDataT, ? super UserDataT> receiver,
                                     TileRequestFilterer<? super UserDataT> filterer,
                                     TileDownloadCalculator calculator, UserDataT userData) {
        // The order of these four calls sets the order of wanted. That order decides which group
        // comes first in byTile and so the order part of each job's weight.
        List<TileDownloadParameters> wanted = new ArrayList<>(calculator.getOkVisibleDownloads(request, productInfo));
        wanted.addAll(calculator.getTargetVisibleDownloads(request, productInfo));
        wanted.addAll(calculator.getOkOffscreenDownloads(request, productInfo));
        wanted.addAll(calculator.getTargetOffscreenDownloads(request, productInfo));

        TileResultNotifier<TileDataT, UserDataT> filteredNotifier = new TileResultNotifier<>(receiver, userData);
        Collection<TileDownloadParameters> filtered = new ArrayList<>();
        Collection<TileDownloadParameters> outside = new ArrayList<>();
        Map<TileTimeKey, List<TileDownloadParameters>> byTile = new LinkedHashMap<>();
        for (TileDownloadParameters parameters : wanted) {
            LatLngBounds layerBounds = parameters.getLayerBounds();
            // Null layer bounds mean no limit. Otherwise a tile whose bounds miss the layer's
            // bounds gets NO_DATA without being fetched or shown to the filterer.
            if (layerBounds != null && !layerBounds.intersects(parameters.getTile().getBounds())) {
                outside.add(parameters);
                continue;
            }
            if (!filterer.isDownloadNeeded(parameters, userData)) {
                filtered.add(parameters);
                continue;
            }
            // Parameters of different products for the same tile and time share one key, so one
            // job fetches them and reports them together. The LinkedHashMap keeps first-seen order
            // for the weights computed below.
            TileTimeKey key = new TileTimeKey(parameters.getTile(), parameters.getTileRequestTime());
            List<TileDownloadParameters> tileParameters = byTile.get(key);
            if (tileParameters == null) {
                tileParameters = new ArrayList<>();
                byTile.put(key, tileParameters);
            }
            tileParameters.add(parameters);
        }
        filteredNotifier.queueStatus(TileResult.Status.FILTERED, filtered);
        filteredNotifier.queueStatus(TileResult.Status.NO_DATA, outside);
        // Sent on the caller's thread before any job is queued.
        filteredNotifier.sendQueuedResults(request);

        List<TileJob<UserDataT>> jobs = new ArrayList<>(byTile.size());
        int order = 0;
        for (List<TileDownloadParameters> tileParameters : byTile.values()) {
            // Weight is the group's position plus its first parameter's weight times the number of
            // wanted parameters. Since the position is always below that number, the parameter
            // weight dominates and the position only breaks ties. For example, with 10 wanted, the
            // third group at weight 0 gets 2, and the fourth group at weight 1 gets 3 + 10 = 13.
            // Each job gets a fresh notifier, so its batch holds only its own results.
            jobs.add(new TileJob<>(request, tileParameters, new TileResultNotifier<>(receiver, userData),
                    order++ + tileParameters.get(0).getWeight() * wanted.size()));
        }
        queue.addAll(request.getLayerId(), jobs);
    }

    /**
     * The products of one tile and time.
     */
    private final class TileJob<UserDataT> extends DownloadJob {
        private final TileRequest request;
        private final List<TileDownloadParameters> parameters;
        private final TileResultNotifier<TileDataT, UserDataT> notifier;

        TileJob(TileRequest request, List<TileDownloadParameters> parameters,
                TileResultNotifier<TileDataT, UserDataT> notifier, int weight) {
            super(request.getLayerId(), weight);
            this.request = request;
            this.parameters = parameters;
            this.notifier = notifier;
        }

        @Override
        public void run() {
            // Parameters are fetched one after another on this worker. A null from the fetcher
            // becomes NO_DATA and an IOException becomes FAILED for that parameter only, so the
            // remaining parameters are still fetched.
            for (TileDownloadParameters tile : parameters) {
                try {
                    TileDataT data = fetcher.fetch(tile);
                    notifier.queueResult(new TileResult<>(tile,
                            data == null ? TileResult.Status.NO_DATA : TileResult.Status.COMPLETE, data));
                } catch (IOException e) {
                    LogUtil.w(TAG, "Unable to download %s: %s", tile.getTile(), e.getMessage());
                    notifier.queueResult(new TileResult<TileDataT>(tile, TileResult.Status.FAILED, null));
                }
            }
            // All results of this tile and time reach the receiver in one batch, after every
            // fetch. A RuntimeException from the fetcher skips this send and is logged by work
            // instead.
            notifier.sendQueuedResults(request);
        }
    }
}
