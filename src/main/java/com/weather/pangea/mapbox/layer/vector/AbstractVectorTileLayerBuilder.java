package com.weather.pangea.mapbox.layer.vector;

import static com.weather.pangea.internal.Preconditions.checkNotNull;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.mapbox.LayerGroupFiller;
import com.weather.pangea.mapbox.MapboxResourceHandler;
import com.weather.pangea.mapbox.NoOpMapboxResourceHandler;
import com.weather.pangea.mapbox.renderer.vector.VectorTileRenderer;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Self-typed generics let setters in this base class return the concrete builder type for
 * chaining.
 */
public abstract class AbstractVectorTileLayerBuilder
    <BuilderT extends AbstractVectorTileLayerBuilder<BuilderT, LayerT>,
        LayerT extends AbstractVectorTileLayer> {
  private final PangeaConfig pangeaConfig;
  private final MapView mapView;
  private VectorTileRenderer renderer;
  private String layerId;
  /**
   * Defaults: a no-op resource handler, world bounds and clickable true. layerId, renderer and
   * layerGroupFiller stay null until set, and the layer constructor rejects a null id or renderer.
   */
  private MapboxResourceHandler mapboxResourceHandler = new NoOpMapboxResourceHandler();
  private LayerGroupFiller layerGroupFiller;
  private LatLngBounds layerBounds = LatLngBounds.WORLD;
  private boolean clickable = true;

  AbstractVectorTileLayerBuilder(final PangeaConfig pangeaConfig, final MapView mapView) {
    this.pangeaConfig = checkNotNull(pangeaConfig, "pangeaConfig cannot be null.");
    this.mapView = checkNotNull(mapView, "mapView cannot be null");
  }

  /**
   * Package-private, so only builders in this package can produce layers.
   */
  abstract LayerT build();

  /**
   * Subclasses return themselves here; every setter returns this value.
   */
  abstract BuilderT getBuilder();

  LatLngBounds getLayerBounds() {
    return layerBounds;
  }

  @CheckForNull
  LayerGroupFiller getLayerGroupFiller() {
    return layerGroupFiller;
  }

  /**
   * Null until setLayerId is called.
   */
  @CheckForNull
  String getLayerId() {
    return layerId;
  }

  MapView getMapView() {
    return mapView;
  }


  MapboxResourceHandler getMapboxResourceHandler() {
    return mapboxResourceHandler;
  }


  PangeaConfig getPangeaConfig() {
    return pangeaConfig;
  }

  /**
   * Null until setRenderer is called.
   */
  @CheckForNull
  VectorTileRenderer getRenderer() {
    return renderer;
  }

  boolean isClickable() {
    return clickable;
  }

  public BuilderT setClickable(final boolean clickable) {
    this.clickable = clickable;
    return getBuilder();
  }

  /**
   * Set the geographical bounds the {@link AbstractVectorTileLayer} should operate within.
   *
   * @param layerBounds the LatLngBounds for the layer.
   * @return the builder for chaining
   */
  public BuilderT setLayerBounds(final LatLngBounds layerBounds) {
    this.layerBounds = checkNotNull(layerBounds, "bounds cannot be null.");
    return getBuilder();
  }

  /**
   * Sets the {@link LayerGroupFiller} used with the layer
   *
   * @param layerGroupFiller the LayerGroupFiller instance to use
   * @return the builder for chaining
   */
  public BuilderT setLayerGroupFiller(final LayerGroupFiller layerGroupFiller) {
    this.layerGroupFiller = checkNotNull(layerGroupFiller, "layerGroupFiller cannot be null.");
    return getBuilder();
  }

  /**
   * Sets the unique identifier for the layer
   *
   * @param layerId a unique identifier
   * @return the builder for chaining
   */
  public BuilderT setLayerId(@Nullable final String layerId) {
    // A null id is rejected here, just as the layer constructor requires.
    this.layerId = checkNotNull(layerId, "layerId cannot be null");
    return getBuilder();
  }

  /**
   * Sets the {@link MapboxResourceHandler} used by this layer
   *
   * @param mapboxResourceHandler an instance of MapboxResourceHandler to use with this layer
   * @return the builder for chaining
   */
  public BuilderT setMapboxResourceHandler(final MapboxResourceHandler mapboxResourceHandler) {
    this.mapboxResourceHandler = checkNotNull(mapboxResourceHandler, "mapboxResourceHandler cannot be null.");
    return getBuilder();
  }

  /**
   * Package-private, so the renderer can only be set by builders in this package.
   */
  BuilderT setRenderer(final VectorTileRenderer vectorTileRenderer) {
    this.renderer = checkNotNull(vectorTileRenderer, "renderer cannot be null");
    return getBuilder();
  }
}
