package com.weather.pangea.mapbox.layer.vector;

import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.List;

/**
 * Makes the tile URL templates of a data vector tile layer: one list of templates, one source,
 * for each of the request times.
 */
public interface TileUrlTemplateCreator {
    List<List<String>> getUrlTemplates(ProductInfo productInfo, Collection<RequestTime> requestTimes);
}
