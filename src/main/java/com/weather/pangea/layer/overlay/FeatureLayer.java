/*
 * Keeps a set of features, computes derived values for newly added ones, and turns the whole set
 * into overlays through a style pipeline whose result replaces the renderer's overlays. Each
 * mutating method changes the feature set first and re-renders only when the set reports a change.
 * Camera change events from the event bus update the pipeline's screen bounds and the renderer's
 * view, then are reposted as a layer-scoped event. register and unregister connect the layer to
 * the bus, and hit tests go through the renderer with the configured opacity threshold.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.LayerCameraChangedEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.AbstractLayer;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.render.overlay.OverlayRenderer;

import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;

import net.jcip.annotations.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @hide
 */
@NotThreadSafe
public class FeatureLayer extends AbstractLayer<OverlayRenderer> implements FeatureFinder, OverlayFinder {

    /**
     * Taken from the config and used both to receive camera events and to post layer camera
     * events.
     */
    protected final EventBus eventBus;
    /**
     * Passed to every renderer hit test.
     */
    private final float opacityThreshold;
    private final FeatureSet featureSet;
    private final FeatureStylePipeline stylePipeline;
    protected final FeatureComputer featureComputer;

    /**
     * Layer id and renderer are checked non-null; the other parts are taken as the builder
     * supplies them.
     */
    FeatureLayer(AbstractFeatureLayerBuilder<?> builder) {
        super(Preconditions.checkNotNull(builder.getLayerId()), Preconditions.checkNotNull(builder.getRenderer()));
        PangeaConfig config = builder.getPangeaConfig();
        this.eventBus = config.getEventBus();
        this.opacityThreshold = builder.getOpacityThreshold();
        this.featureSet = builder.getFeatureSet();
        this.stylePipeline = builder.getStylePipeline();
        this.featureComputer = builder.getFeatureComputer();
    }

    /**
     * Every feature gets this layer as owner, even ones whose values are already computed.
     */
    private void computeValues(Iterable<Feature> features) {
        for (Feature feature : features) {
            feature.setLayer(this);
            // Only perform feature computation if it hasn't already been computed.
            if (feature.getComputed() == null) {
                feature.setComputed(featureComputer.compute(feature));
            }
        }
    }

    /**
     * Restyles the full feature set, not only changed features, and hands the renderer the
     * complete result.
     */
    private void render() {
        final List<Overlay> overlays = stylePipeline.process(featureSet.getFeatures());
        renderer.setOverlays(overlays);
    }

    public void addAllFeatures(Iterable<Feature> features) {
        // When the set reports no change, both computation and rendering are skipped.
        if (featureSet.addFeatures(features)) {
            computeValues(features);
            render();
        }
    }

    protected void addRemoveFeatures(Iterable<Feature> featuresToAdd, Iterable<Feature> featuresToRemove) {
        // Both set operations run into separate variables before the check, so neither is skipped
        // by short-circuiting.
        boolean featuresRemoved = featureSet.removeFeatures(featuresToRemove);
        boolean newFeaturesAdded = featureSet.addFeatures(featuresToAdd);
        if (featuresRemoved || newFeaturesAdded) {
            // Only the added features are computed; removed ones need no values.
            computeValues(featuresToAdd);
            render();
        }
    }

    public void clearFeatures() {
        if (featureSet.clear()) {
            render();
        }
    }

    @Override
    public void destroy() {
        // The set is cleared before base teardown and no render follows.
        featureSet.clear();
        super.destroy();
    }

    @Override
    public Collection<Feature> findFeaturesAt(LatLngBounds latLngBounds) {
        return featureSet.findFeaturesAt(latLngBounds);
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

    public Iterable<Feature> getFeatures() {
        return featureSet.getFeatures();
    }

    /**
     * Sticky, so a layer registered after the last camera change still receives that event, on the
     * main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCameraChange(CameraChangedEvent event) {
        // Read before updateScreenBounds, so the decision reflects the pipeline's state prior to
        // the new bounds.
        boolean renderingNeeded = !stylePipeline.canProcess(); // Rendering needed even if the camera has changed if pipeline cannot process the features
        updateScreenBounds(event.getScreenBounds());
        if (renderingNeeded) {
            render();
        }

        // Posted after the layer's own update so listeners see the layer already adjusted.
        eventBus.post(new LayerCameraChangedEvent(this, event.getScreenBounds()));
    }

    @Override
    public void register() {
        eventBus.register(this);
    }

    public void removeAllFeatures(Iterable<Feature> features) {
        boolean changed = featureSet.removeFeatures(features);
        if (changed) {
            render();
        }
    }

    public void setFeatures(Iterable<Feature> features) {
        // Clearing and adding both run; a render follows if either changed the set.
        boolean featuresChanged = featureSet.clear();
        boolean newFeaturesAdded = featureSet.addFeatures(features);
        if (featuresChanged || newFeaturesAdded) {
            computeValues(features);
            render();
        }
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }

    @Override
    public void update() {
        renderer.processUpdates();
    }

    /**
     * Reruns the style pipeline over the current features without changing the set.
     */
    public void updateOverlays() {
        render();
    }

    /**
     * The pipeline receives the bounds before the renderer updates its view.
     */
    protected void updateScreenBounds(ScreenBounds screenBounds) {
        stylePipeline.setScreenBounds(screenBounds);
        renderer.update(screenBounds.getBounds(), screenBounds.getZoom());
    }
}
