package com.weather.pangea.mapbox.renderer.vector;

import android.graphics.RectF;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.services.commons.geojson.Point;
import com.mapbox.services.commons.models.Position;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.model.feature.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.ThreadSafe;

/**
 * Finds the features the map draws in its layers within a screen box, as the engine's features.
 * A feature's time is its "time" property, in epoch milliseconds, when it has one.
 */
@ThreadSafe
class VectorLayerSearcher {
    private static final String TIME = "time";

    List<Feature> findVectors(MapboxMap map, RectF area, List<String> layerIds) {
        List<Feature> found = new ArrayList<>();
        for (com.mapbox.services.commons.geojson.Feature vector
                : map.queryRenderedFeatures(area, layerIds.toArray(new String[0]))) {
            Position position = ((Point) vector.getGeometry()).getCoordinates();
            LatLng location = new LatLng(position.getLatitude(), position.getLongitude());
            Map<String, Object> properties = new HashMap<>();
            for (Map.Entry<String, JsonElement> property : vector.getProperties().entrySet()) {
                JsonElement value = property.getValue();
                properties.put(property.getKey(), value.isJsonPrimitive() ? toValue(value.getAsJsonPrimitive()) : value.toString());
            }
            long time = vector.hasNonNullValueForProperty(TIME) ? vector.getNumberProperty(TIME).longValue() : 0L;
            found.add(new Feature(vector.getId() == null ? String.valueOf(found.size()) : vector.getId(),
                    new LatLngBounds(location, location), time, properties));
        }
        return found;
    }

    private static Object toValue(JsonPrimitive value) {
        if (value.isNumber()) {
            return value.getAsNumber();
        }
        return value.isBoolean() ? (Object) value.getAsBoolean() : value.getAsString();
    }
}
