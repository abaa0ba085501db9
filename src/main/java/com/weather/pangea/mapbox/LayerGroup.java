package com.weather.pangea.mapbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.NotThreadSafe;

/**
 * The Mapbox style layers a renderer draws with, in drawing order, for the map to stack.
 */
@NotThreadSafe
public class LayerGroup {
    private final List<LayerGroupNode> items = new ArrayList<>();

    public void add(LayerGroupItem item) {
        items.add(item);
    }

    public void clearChildren() {
        items.clear();
    }

    public List<LayerGroupNode> getOrderedItems() {
        return Collections.unmodifiableList(items);
    }

    public List<String> getIds() {
        List<String> ids = new ArrayList<>(items.size());
        for (LayerGroupNode item : items) {
            ids.add(((LayerGroupItem) item).getLayer().getId());
        }
        return ids;
    }
}
