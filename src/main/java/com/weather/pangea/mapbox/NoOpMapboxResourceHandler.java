package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import net.jcip.annotations.Immutable;

/**
 * For layers whose style layers use nothing more.
 */
@Immutable
public class NoOpMapboxResourceHandler implements MapboxResourceHandler {
    @Override
    public void createResources(MapboxMap map) {
    }

    @Override
    public void destroyResources(MapboxMap map) {
    }
}
