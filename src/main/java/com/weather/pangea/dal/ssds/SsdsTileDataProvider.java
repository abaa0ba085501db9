package com.weather.pangea.dal.ssds;

import com.weather.pangea.dal.TileDownloadParameters;
import com.weather.pangea.dal.ssds.tiler.TilerTileParser;
import com.weather.pangea.graphics.NativeBuffer;
import com.weather.pangea.map.PangeaCoordProvider;

import java.io.IOException;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

/**
 * The engine's tile provider for its product and tile service: tiles as the engine's native data,
 * value grids, or motion for radar motion products.
 */
@ThreadSafe
public class SsdsTileDataProvider extends SsdsDataProvider<NativeBuffer> {
    private final TilerTileParser parser;

    public SsdsTileDataProvider(String serviceUrl, PangeaCoordProvider coordProvider) {
        super(serviceUrl);
        this.parser = new TilerTileParser(coordProvider);
    }

    @CheckForNull
    @Override
    public NativeBuffer fetch(TileDownloadParameters parameters) throws IOException {
        byte[] body = fetchData(parameters);
        return body == null ? null : parser.parse(body, parameters.getProductDownloadUnit().getProduct().getType(),
                parameters.getTile(), parameters.getProductInfo().getMetaData().getTileWidth(),
                parameters.getProductInfo().getMetaData().getTileHeight());
    }
}
