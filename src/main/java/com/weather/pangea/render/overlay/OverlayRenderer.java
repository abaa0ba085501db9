package com.weather.pangea.render.overlay;

import com.weather.pangea.geom.LatLng;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.Renderer;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Draws a layer's overlays. Changes are drawn on the next {@link #processUpdates()}.
 */
public interface OverlayRenderer extends Renderer {
    void addOverlay(Overlay overlay);

    void addAllOverlays(List<? extends Overlay> overlays);

    void removeOverlay(Overlay overlay);

    void removeAllOverlays(List<? extends Overlay> overlays);

    void setOverlays(List<? extends Overlay> overlays);

    void clearOverlays();

    void processUpdates();

    /**
     * @param opacityThreshold overlays fainter than this cannot be touched
     * @return the overlay drawn on top at the place, or null
     */
    @CheckForNull
    Overlay getOverlayTouchedAt(LatLng location, float opacityThreshold);

    List<Overlay> getOverlaysAt(LatLng location, float opacityThreshold);
}
