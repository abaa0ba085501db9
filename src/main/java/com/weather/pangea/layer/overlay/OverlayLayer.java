/*
 * Draws overlays supplied directly by the caller, with no styling step. Each change goes to the
 * renderer first and is then mirrored in an overlay set. Camera changes from the event bus update
 * the renderer's bounds and zoom and are then reposted as a layer camera event. Hit tests use the
 * renderer with the configured opacity threshold.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.overlay.OverlayRenderer;

import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

import net.jcip.annotations.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A Layer built on top of an OverlayRenderer to draw Overlay instances.
 *
 * @hide
 */
@NotThreadSafe
public class OverlayLayer extends AbstractLayer<OverlayRenderer> implements OverlayFinder {

    /**
     * Passed to both renderer hit tests.
     */
    private final float opacityThreshold;
    private final EventBus eventBus;
    /**
     * Kept in step with the renderer by every add, remove, set and clear method.
     */
    private final OverlaysSet overlaysSet;

    /**
     * Layer id and renderer are checked non-null.
     */
    OverlayLayer(OverlayLayerBuilder builder) {
        super(Preconditions.checkNotNull(builder.getLayerId()), Preconditions.checkNotNull(builder.getRenderer()));
        this.opacityThreshold = builder.getOpacityThreshold();
        this.eventBus = builder.getPangeaConfig().getEventBus();
        this.overlaysSet = builder.getOverlaysSet();
    }

    public void addAllOverlays(List<? extends Overlay> overlays) {
        renderer.addAllOverlays(overlays);
        overlaysSet.addOverlays(overlays);
    }

    public void addOverlay(Overlay overlay) {
        renderer.addOverlay(overlay);
        // Wrapped in a one-element list so the set's collection method can be reused.
        overlaysSet.addOverlays(Collections.singletonList(overlay));
    }

    public void clearOverlays() {
        renderer.clearOverlays();
        // Replacing with an empty list clears the set.
        overlaysSet.replaceOverlays(Collections.<Overlay>emptyList());
    }

    @Override
    public void destroy() {
        // Only the set is emptied here before base teardown; the renderer is not cleared.
        overlaysSet.replaceOverlays(Collections.<Overlay>emptyList());
        super.destroy();
    }

    @CheckForNull
    @Override
    public Overlay findOverlayTouchedAt(LatLng location) {
        return renderer.getOverlayTouchedAt(location, opacityThreshold);
    }

    @Override
    public List<Overlay> findOverlaysAt(LatLng location) {
        return renderer.getOverlaysAt(location, opacityThreshold);
    }

    /**
     * Sticky, so a layer registered late still receives the latest camera event, on the main
     * thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraChange(CameraChangedEvent event) {
        ScreenBounds screenBounds = event.getScreenBounds();
        renderer.update(screenBounds.getBounds(), screenBounds.getZoom());

        // Posted after the renderer update so listeners see the new view.
        eventBus.post(new LayerCameraChangedEvent(this, event.getScreenBounds()));
    }

    @Override
    public void register() {
        eventBus.register(this);
    }

    public void removeAllOverlays(List<? extends Overlay> overlays) {
        renderer.removeAllOverlays(overlays);
        overlaysSet.removeOverlays(overlays);
    }

    public void removeOverlay(Overlay overlay) {
        renderer.removeOverlay(overlay);
        // Removal mirrors addOverlay, using a one-element list.
        overlaysSet.removeOverlays(Collections.singletonList(overlay));
    }

    /**
     * Replaces the whole content of both renderer and set.
     */
    public void setOverlays(List<? extends Overlay> overlays) {
        renderer.setOverlays(overlays);
        overlaysSet.replaceOverlays(overlays);
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }

    @Override
    public void update() {
        // Applies the renderer's pending updates.
        renderer.processUpdates();
    }
}
