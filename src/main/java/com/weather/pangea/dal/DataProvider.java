package com.weather.pangea.dal;

import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

/**
 * The source of a layer's product information and tiles. Both calls return at once and answer
 * through the callback or receiver they are given.
 */
public interface DataProvider<TileDataT> {

    /**
     * Downloads the tiles that the calculator picks from the request, skipping those that the
     * filterer does not need.
     */
    <UserDataT> void downloadTiles(TileRequest request,
                                   TileReceiver<TileDataT, ? super UserDataT> receiver,
                                   TileRequestFilterer<? super UserDataT> filterer,
                                   TileDownloadCalculator calculator,
                                   UserDataT userData);

    <UserDataT> void refreshProductInfo(Collection<ProductIdentifier> products,
                                        FetchCallback<Map<ProductIdentifier, ProductInfo>, ? super UserDataT> callback,
                                        UserDataT userData);
}
