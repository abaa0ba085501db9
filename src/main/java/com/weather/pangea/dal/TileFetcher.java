package com.weather.pangea.dal;

import java.io.IOException;

import javax.annotation.CheckForNull;

/**
 * Fetches the data of one tile of one product at one time.
 */
public interface TileFetcher<TileDataT> {
    /**
     * @return the data, or null when the product has none there
     * @throws IOException when the data could not be had
     */
    @CheckForNull
    TileDataT fetch(TileDownloadParameters parameters) throws IOException;
}
