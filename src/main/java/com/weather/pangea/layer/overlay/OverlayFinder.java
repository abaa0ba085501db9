package com.weather.pangea.layer.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.model.overlay.Overlay;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A layer whose overlays can be touched.
 */
public interface OverlayFinder {
    /**
     * @return the overlay on top at the place, or null
     */
    @CheckForNull
    Overlay findOverlayTouchedAt(LatLng location);

    List<Overlay> findOverlaysAt(LatLng location);
}
