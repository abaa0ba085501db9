package com.weather.pangea.layer.tile;

import com.weather.pangea.dal.DataProvider;
import com.weather.pangea.dal.TileRequest;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.NativeBuffer;

import javax.annotation.CheckForNull;

/**
 * A requester that can also describe the request it would make for other bounds and time.
 */
public interface RequestSupportTileRequester extends TileRequester {
    @CheckForNull
    TileRequest createTileRequest(ScreenBounds screenBounds, long time);

    DataProvider<NativeBuffer> getDataProvider();
}
