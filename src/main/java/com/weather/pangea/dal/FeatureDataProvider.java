package com.weather.pangea.dal;

import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductInfo;

import java.util.Collection;
import java.util.Map;

/**
 * The source of a feature layer's product information, features and their details.
 */
public interface FeatureDataProvider extends DataProvider<Collection<Feature>> {

    /**
     * Fetches the details of a feature, answered through the callback as properties to add to it.
     */
    <UserDataT> void fetchFeatureDetails(Feature feature, ProductInfo productInfo,
                                         FetchCallback<Map<String, Object>, ? super UserDataT> callback,
                                         UserDataT userData);
}
