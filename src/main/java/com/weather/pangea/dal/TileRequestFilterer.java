package com.weather.pangea.dal;

/**
 * Tells a {@link DataProvider} which tiles of a request still have to be downloaded.
 */
public interface TileRequestFilterer<UserDataT> {
    boolean isDownloadNeeded(TileDownloadParameters tileDownloadParameters, UserDataT userData);
}
