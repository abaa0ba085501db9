package com.weather.pangea.mapbox;

import com.mapbox.mapboxsdk.maps.MapView;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.dal.PyramidTileDownloadCalculator;
import com.weather.pangea.layer.overlay.AnimatingFeatureLayerBuilder;
import com.weather.pangea.layer.overlay.DataFeatureLayerBuilder;
import com.weather.pangea.layer.overlay.FeatureLayerBuilder;
import com.weather.pangea.layer.overlay.OverlayLayerBuilder;
import com.weather.pangea.layer.overlay.TiledFeatureLayerBuilder;
import com.weather.pangea.mapbox.layer.vector.DataVectorTileLayerBuilder;
import com.weather.pangea.mapbox.layer.vector.VectorTileLayerBuilder;
import com.weather.pangea.mapbox.renderer.overlay.MapboxRuntimeStyleOverlayRenderer;

import net.jcip.annotations.NotThreadSafe;

/**
 * Factory methods for additional Pangea {@link Layer} builders backed by a {@link MapView}
 */
@SuppressWarnings("JavadocReference")
@NotThreadSafe
public final class AdditionalPangeaLayers {
  /**
   * Static factory holder, never instantiated.
   */
  private AdditionalPangeaLayers() {
    // Not called
  }

  /**
   * Creates an {@link AnimatingFeatureLayer} with a preconfigured {@link PyramidTileDownloadCalculator}
   * and the {@link OverlayRenderer} implementation {@link MapboxRuntimeStyleOverlayRenderer} which creates
   * the styles at runtime based on the feature data
   *
   * @param pangeaConfig The configuration values required by the Pangea SDK
   * @param mapView The MapView backing this layer
   */
  public static AnimatingFeatureLayerBuilder animatingFeatureLayer(final PangeaConfig pangeaConfig, final MapView mapView) {
    // The tiled and animating builders come with a PyramidTileDownloadCalculator preset. Every
    // builder here gets a renderer from MapboxRuntimeStyleOverlayRenderer.createDataDriven for the
    // given MapView, so styles are built at runtime from feature data. Callers can still override
    // either setting on the returned builder before building.
    return new AnimatingFeatureLayerBuilder(pangeaConfig)
        .setTileDownloadCalculator(new PyramidTileDownloadCalculator())
        .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView));
  }

  /**
   * Creates a {@link DataFeatureLayer} with the {@link OverlayRenderer} implementation
   * {@link MapboxRuntimeStyleOverlayRenderer} which creates the styles at runtime based on the feature data
   *
   * @param pangeaConfig The configuration values required by the Pangea SDK
   * @param mapView The MapView backing this layer
   */
  public static DataFeatureLayerBuilder dataFeatureLayer(final PangeaConfig pangeaConfig, final MapView mapView) {
    // Same renderer setup as the other overlay builders, but without a tile download calculator
    // preset.
    return new DataFeatureLayerBuilder(pangeaConfig).setRenderer(
        MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView));
  }

  /**
   * Creates a {@link DataVectorTileLayer}
   *
   * @param pangeaConfig The configuration values required by the Pangea SDK
   * @param mapView      The MapView backing this layer
   * @return The DataVectorTileLayerBuilder builder to construct the DataVectorTileLayer
   */
  public static DataVectorTileLayerBuilder dataVectorTileLayer(final PangeaConfig pangeaConfig,
                                                               final MapView mapView) {
    // The vector tile builders take the MapView directly instead of having a renderer set here.
    // Their renderer setter is package-private, so it can only be supplied from their own package.
    return new DataVectorTileLayerBuilder(pangeaConfig, mapView);
  }

  /**
   * Creates a {@link FeatureLayer} with the {@link OverlayRenderer} implementation
   * {@link MapboxRuntimeStyleOverlayRenderer} which creates the styles at runtime based on the feature data
   *
   * @param pangeaConfig The configuration values required by the Pangea SDK
   * @param mapView The MapView backing this layer
   */
  public static FeatureLayerBuilder featureLayer(final PangeaConfig pangeaConfig, final MapView mapView) {
    return new FeatureLayerBuilder(pangeaConfig).setRenderer(
        MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView));
  }

  /**
   * Creates a {@link OverlayLayer} with the {@link OverlayRenderer} implementation
   * {@link MapboxRuntimeStyleOverlayRenderer} which creates the styles at runtime based on the feature data
   *
   * @param pangeaConfig The configuration values required by the Pangea SDK
   * @param mapView The MapView backing this layer
   */
  public static OverlayLayerBuilder overlayLayer(final PangeaConfig pangeaConfig, final MapView mapView) {
    // Each call returns a new builder, so settings on one builder do not affect layers built from
    // another.
    return new OverlayLayerBuilder(pangeaConfig).setRenderer(
        MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView));
  }

  /**
   * Creates a {@link TiledFeatureLayer} with a preconfigured {@link PyramidTileDownloadCalculator}
   * and the {@link OverlayRenderer} implementation {@link MapboxRuntimeStyleOverlayRenderer} which creates
   * the styles at runtime based on the feature data
   *
   * @param pangeaConfig The configuration values required by the Pangea SDK
   * @param mapView The MapView backing this layer
   */
  public static TiledFeatureLayerBuilder tiledFeatureLayer(final PangeaConfig pangeaConfig, MapView mapView) {
    // Same presets as animatingFeatureLayer, applied to the tiled feature builder.
    return new TiledFeatureLayerBuilder(pangeaConfig)
        .setTileDownloadCalculator(new PyramidTileDownloadCalculator())
        .setRenderer(MapboxRuntimeStyleOverlayRenderer.createDataDriven(mapView));
  }

  /**
   * Creates a {@link VectorTileLayer}
   *
   * @param pangeaConfig   The configuration values required by the Pangea SDK
   * @param mapView        The MapView backing this layer
   * @return               The VectorTileLayerBuilder builder to construct the VectorTileLayer
   */
  public static VectorTileLayerBuilder vectorTileLayer(final PangeaConfig pangeaConfig,
                                                       final MapView mapView) {
    // Plain vector tile layer without product data, unlike dataVectorTileLayer.
    return new VectorTileLayerBuilder(pangeaConfig, mapView);
  }
}
