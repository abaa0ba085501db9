package com.weather.pangea.dal;

import com.weather.pangea.internal.Preconditions;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * The outcome of downloading one tile: its parameters, a status and, when complete, its data.
 */
@Immutable
public class TileResult<TileDataT> {
    private final TileDownloadParameters tileDownloaded;
    private final Status status;
    @Nullable
    private final TileDataT tileData;

    public TileResult(TileDownloadParameters tileDownloaded, Status status, @Nullable TileDataT tileData) {
        this.tileDownloaded = Preconditions.checkNotNull(tileDownloaded, "tileDownloaded cannot be null");
        this.status = Preconditions.checkNotNull(status, "status cannot be null");
        this.tileData = tileData;
    }

    /**
     * One result without data for each of the parameters, all with the same status.
     */
    public static <TileDataT> Collection<TileResult<TileDataT>> createResultFor(
            Collection<TileDownloadParameters> downloadParameters, Status status) {
        Collection<TileResult<TileDataT>> results = new ArrayList<>(downloadParameters.size());
        for (TileDownloadParameters parameters : downloadParameters) {
            results.add(new TileResult<TileDataT>(parameters, status, null));
        }
        return results;
    }

    public TileDownloadParameters getTileDownloaded() {
        return tileDownloaded;
    }

    public Status getStatus() {
        return status;
    }

    @CheckForNull
    public TileDataT getTileData() {
        return tileData;
    }

    @Override
    public String toString() {
        return "TileResult{" +
                "tileDownloaded=" + tileDownloaded +
                ", status=" + status +
                '}';
    }

    public enum Status {
        /** The data arrived. */
        COMPLETE,
        /** The product has no data for this tile and time. */
        NO_DATA,
        /** The request's filterer found the tile already present, so it was not downloaded. */
        FILTERED,
        /** The download failed; a retry may succeed. */
        FAILED,
        /** The product does not serve this tile or time. */
        UNAVAILABLE
    }
}
