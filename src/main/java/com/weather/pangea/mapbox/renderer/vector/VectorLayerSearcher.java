package com.weather.pangea.mapbox.renderer.vector;

import android.graphics.RectF;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.mapboxsdk.maps.MapboxMap;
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
 * A feature's bounds are those of its geometry. A feature's time is its "time" property, in epoch milliseconds, when it has one.
 */
@ThreadSafe
class VectorLayerSearcher {
    private static final String TIME = "time";

    List<Feature> findVectors(MapboxMap map, RectF area, List<String> layerIds) {
        List<Feature> found = new ArrayList<>();
        for (com.mapbox.services.commons.geojson.Feature vector
                : map.queryRenderedFeatures(area, layerIds.toArray(new String[0]))) {
            double[] box = {90, 180, -90, -180};
            extend(box, vector.getGeometry().getCoordinates());
            Map<String, Object> properties = new HashMap<>();
            for (Map.Entry<String, JsonElement> property : vector.getProperties().entrySet()) {
                JsonElement value = property.getValue();
                properties.put(property.getKey(), value.isJsonPrimitive() ? toValue(value.getAsJsonPrimitive()) : value.toString());
            }
            long time = vector.hasNonNullValueForProperty(TIME) ? vector.getNumberProperty(TIME).longValue() : 0L;
            found.add(new Feature(vector.getId() == null ? String.valueOf(found.size()) : vector.getId(),
                    new LatLngBounds(new LatLng(box[2], box[3]), new LatLng(box[0], box[1])), time, properties));
        }
        return found;
    }

    /**
     * Widens the south, west, north and east edges of the box to the positions of any geometry's
     * coordinates, a position or lists of them at any depth.
     */
    private static void extend(double[] box, Object coordinates) {
        if (coordinates instanceof Position) {
            Position position = (Position) coordinates;
            box[0] = Math.min(box[0], position.getLatitude());
            box[1] = Math.min(box[1], position.getLongitude());
            box[2] = Math.max(box[2], position.getLatitude());
            box[3] = Math.max(box[3], position.getLongitude());
        } else if (coordinates instanceof List) {
            for (Object item : (List<?>) coordinates) {
                extend(box, item);
            }
        }
    }

    private static Object toValue(JsonPrimitive value) {
        if (value.isNumber()) {
            return value.getAsNumber();
        }
        return value.isBoolean() ? (Object) value.getAsBoolean() : value.getAsString();
    }
}
