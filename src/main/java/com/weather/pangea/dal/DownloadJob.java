package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import net.jcip.annotations.ThreadSafe;

/**
 * A unit of download work for one layer. Jobs with a lower weight run first.
 */
@ThreadSafe
public abstract class DownloadJob implements Comparable<DownloadJob>, Runnable {
    private final String layerId;
    private final int weight;

    protected DownloadJob(String layerId, int weight) {
        this.layerId = Preconditions.checkNotNull(layerId, "layerId cannot be null");
        this.weight = weight;
    }

    public boolean isForLayer(String layerId) {
        return this.layerId.equals(layerId);
    }

    @Override
    public int compareTo(DownloadJob other) {
        return Integer.compare(weight, other.weight);
    }
}
