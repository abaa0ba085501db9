package com.weather.pangea.layer.overlay;

import com.weather.pangea.model.overlay.Overlay;

import org.greenrobot.eventbus.EventBus;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import net.jcip.annotations.NotThreadSafe;

/**
 * The overlays an overlay layer holds, each once, in the order they came.
 */
@NotThreadSafe
class OverlaysSet {
    private final Collection<Overlay> overlays = new LinkedHashSet<>();

    /**
     * @param eventBus the map's bus; the set posts nothing on it
     */
    OverlaysSet(EventBus eventBus) {
    }

    void addOverlays(List<? extends Overlay> newOverlays) {
        overlays.addAll(newOverlays);
    }

    void removeOverlays(List<? extends Overlay> oldOverlays) {
        overlays.removeAll(oldOverlays);
    }

    void replaceOverlays(List<? extends Overlay> newOverlays) {
        overlays.clear();
        overlays.addAll(newOverlays);
    }
}
