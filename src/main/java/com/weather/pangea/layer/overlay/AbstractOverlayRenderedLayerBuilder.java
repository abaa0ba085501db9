package com.weather.pangea.layer.overlay;

import com.weather.pangea.PangeaConfig;
import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.render.overlay.OverlayRenderer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

/**
 * Abstract builder for any {@link Layer} that is destined for rendering with an {@link OverlayRenderer}.
 */
@NotThreadSafe
public abstract class AbstractOverlayRenderedLayerBuilder<BuilderT extends AbstractOverlayRenderedLayerBuilder<BuilderT>> {
    /**
     * The self-typed BuilderT lets inherited setters return the subclass type for chaining,
     * through getThis.
     */
    private final PangeaConfig pangeaConfig;

    private @CheckForNull String layerId;
    /**
     * Left at 0 unless set.
     */
    private float opacityThreshold;
    private OverlaysSet overlaysSet;
    private @CheckForNull OverlayRenderer renderer;

    protected AbstractOverlayRenderedLayerBuilder(PangeaConfig config) {
        this.pangeaConfig = Preconditions.checkNotNull(config, "pangeaConfig cannot be null");
        // The overlays set shares the config's event bus. The package-private setter can replace
        // it without a null check.
        this.overlaysSet = new OverlaysSet(config.getEventBus());
    }

    /**
     * Returns the id of the {@link Layer} being built.
     *
     * @return the id of the {@link Layer} being built.
     */
    @CheckForNull
    String getLayerId() {
        return layerId;
    }

    /**
     * Returns the OpacityThreshold.
     *
     * @return the OpacityThreshold.
     */
    float getOpacityThreshold() {
        return opacityThreshold;
    }

    /**
     * Returns the {@link OverlaysSet}.
     *
     * @return the {@link OverlaysSet}.
     */
    OverlaysSet getOverlaysSet() {
        return overlaysSet;
    }

    /**
     * Returns the {@link PangeaConfig} instance.
     *
     * @return the {@link PangeaConfig} instance.
     */
    PangeaConfig getPangeaConfig() {
        return pangeaConfig;
    }

    /**
     * Returns the {@link OverlayRenderer} used to render frames.
     *
     * @return the {@link OverlayRenderer} used to render frames.
     */
    @CheckForNull
    OverlayRenderer getRenderer() {
        return renderer;
    }

    /**
     * Subclasses return themselves. Every setter here returns this value.
     */
    protected abstract BuilderT getThis();

    /**
     * Sets a unique id to identify the resulting layer.
     *
     * @param layerId A unique identifier for this {@link Layer}.
     *
     * @return this builder.
     */
    public BuilderT setLayerId(@Nullable String layerId) {
        // May be null. Uniqueness is not checked here.
        this.layerId = layerId;
        return getThis();
    }

    /**
     * Sets an opacity threshold, to avoid rendering when an overlay is too faded.
     *
     * @param opacityThreshold If a layer's opacity on the screen falls below this threshold,
     *     it will no longer be rendered.
     *
     * @return this builder.
     */
    public BuilderT setOpacityThreshold(float opacityThreshold) {
        this.opacityThreshold = opacityThreshold;
        return getThis();
    }

    /**
     * Sets the overlaysSet.
     *
     * @param overlaysSet the overlaysSet.
     *
     * @return this builder.
     */
    BuilderT setOverlaysSet(OverlaysSet overlaysSet) {
        this.overlaysSet = overlaysSet;
        return getThis();
    }

    /**
     * Sets the {@link OverlayRenderer}.
     *
     * @param renderer {@link OverlayRenderer} used to render frames.
     *
     * @return this builder.
     */
    public BuilderT setRenderer(OverlayRenderer renderer) {
        this.renderer = Preconditions.checkNotNull(renderer, "renderer cannot be null");
        return getThis();
    }

    /**
     * Validates the state of the builder to guarantee some required values have been set.
     */
    protected void validateBuildState() {
        // Only the renderer is required. The layer id, threshold and overlays set may keep their
        // defaults.
        Preconditions.checkState(renderer != null, "Cannot build a OverlayLayer without a renderer");
    }
}
