package com.belronor.mapsdk.map;

import com.weather.pangea.model.feature.Feature;

import net.jcip.annotations.Immutable;

/**
 * A geo overlay's feature that a tap on the map touched: its kind and the feature.
 */
@Immutable
public class WSIMapCalloutInfo {
    public final GeoDataType dataType;
    public final Feature feature;

    WSIMapCalloutInfo(GeoDataType dataType, Feature feature) {
        this.dataType = dataType;
        this.feature = feature;
    }
}
