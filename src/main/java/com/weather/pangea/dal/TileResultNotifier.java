/*
 * Queues tile results for one receiver and user-data pair, then delivers all of them in a single
 * onCompletion call with a request. The queue methods only append to the queue. sendQueuedResults
 * delivers the queue and then empties it, so the next batch starts clean.
 */
package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;

import net.jcip.annotations.NotThreadSafe;

@NotThreadSafe
class TileResultNotifier<TileDataT, UserDataT> {
    private final Collection<TileResult<TileDataT>> currentResults = new ArrayList<>();
    private final TileReceiver<TileDataT, ? super UserDataT> receiver;
    private final UserDataT userData;

    TileResultNotifier(TileReceiver<TileDataT, ? super UserDataT> receiver, UserDataT userData) {
        this.receiver = Preconditions.checkNotNull(receiver, "receiver cannot be null");
        this.userData = Preconditions.checkNotNull(userData, "userData cannot be null");
    }

    void queueAllResults(Collection<TileResult<TileDataT>> results) {
        currentResults.addAll(results);
    }

    void queueResult(TileResult<TileDataT> result) {
        currentResults.add(result);
    }

    /**
     * Turns each download parameter into a result carrying the given status.
     */
    void queueStatus(TileResult.Status status, Collection<TileDownloadParameters> downloadParametersSet) {
        queueAllResults(TileResult.createResultFor(downloadParametersSet, status));
    }

    void sendQueuedResults(TileRequest tileRequest) {
        // Skips the callback when nothing is queued. The receiver gets the live queue, which is
        // cleared right after, so it must copy any results it keeps.
        if (!currentResults.isEmpty()) {
            receiver.onCompletion(currentResults, tileRequest, userData);
            currentResults.clear();
        }
    }
}
