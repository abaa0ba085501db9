/*
 * Holds pending download jobs in priority order for consumer threads, and lets a producer replace
 * all queued jobs for one layer with a new batch.
 */
package com.weather.pangea.dal;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import javax.annotation.Nullable;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
class BlockingDownloadQueue {
    /**
     * With no comparator, PriorityBlockingQueue orders by DownloadJob's natural ordering, so take
     * returns the head of that ordering rather than the oldest job.
     */
    private final BlockingQueue<DownloadJob> jobs = new PriorityBlockingQueue<>();

    private void removeJobsFor(String layerId) {
        // iterator is weakly consistent from PriorityBlockingQueue
        for (Iterator<DownloadJob> iterator = jobs.iterator(); iterator.hasNext();) {
            DownloadJob job = iterator.next();
            if (job.isForLayer(layerId)) {
                iterator.remove();
            }
        }
    }

    /**
     * A null layer id only appends. A non-null one first drops the queued jobs for that layer, so
     * a new batch replaces stale ones instead of piling onto them. Jobs already taken are not
     * affected.
     */
    void addAll(@Nullable String layerIdToFilter, Collection<? extends DownloadJob> jobsToAdd) {
        if (layerIdToFilter != null) {
            removeJobsFor(layerIdToFilter);
        }
        jobs.addAll(jobsToAdd);
    }

    /**
     * Blocks until a job is available; an interrupt ends the wait with InterruptedException.
     */
    DownloadJob take() throws InterruptedException {
        return jobs.take();
    }
}
