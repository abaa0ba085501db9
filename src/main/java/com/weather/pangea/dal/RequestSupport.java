package com.weather.pangea.dal;

import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A layer that can describe what it would download for given bounds and time, for instance to
 * fetch an area ahead of time through its data provider.
 */
public interface RequestSupport {

    @CheckForNull
    RequestInfo createRequest(ScreenBounds screenBounds, long time);

    DataProvider<?> getDataProvider();

    /**
     * A request together with what a {@link DataProvider} needs to carry it out.
     */
    @Immutable
    class RequestInfo {
        private final TileRequest tileRequest;
        @Nullable
        private final Map<ProductIdentifier, ProductInfo> productInfoMap;
        private final TileDownloadCalculator tileDownloadCalculator;

        public RequestInfo(TileRequest tileRequest,
                           @Nullable Map<ProductIdentifier, ProductInfo> productInfoMap,
                           TileDownloadCalculator tileDownloadCalculator) {
            this.tileRequest = tileRequest;
            this.productInfoMap = productInfoMap;
            this.tileDownloadCalculator = tileDownloadCalculator;
        }
    }
}
