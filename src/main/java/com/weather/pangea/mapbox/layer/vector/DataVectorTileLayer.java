/*
 * Vector tile layer whose tile sources follow a data product's metadata and the current animation
 * time. The ProductInfoRefresher, given a refresh task built around this layer, delivers product
 * info to updateProductInfo. That method feeds every product to the refresher and to the primary
 * type group. For this layer's own product it also stores the info, rebuilds the renderer's
 * coverage, detail range and URL templates, and posts change events. Pause, resume and refresh
 * drive the refresher, and feature details can be fetched only after this layer's product info has
 * arrived.
 */
package com.weather.pangea.mapbox.layer.vector;

import static com.weather.pangea.internal.Preconditions.checkNotNull;
import static com.weather.pangea.internal.Preconditions.checkState;

import android.os.Handler;

import com.weather.pangea.animation.TimeProvider;
import com.weather.pangea.dal.FeatureDataProvider;
import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.dal.ProductDownloadUnit;
import com.weather.pangea.dal.RequestTime;
import com.weather.pangea.event.LayerProductInfoChangedEvent;
import com.weather.pangea.event.LayerTimeChangeEvent;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.layer.ProductInfoUpdatable;
import com.weather.pangea.layer.internal.FeatureDetailsCallback;
import com.weather.pangea.layer.internal.ProductInfoRefreshTask;
import com.weather.pangea.layer.internal.ProductInfoRefresher;
import com.weather.pangea.layer.tile.internal.ProductTime;
import com.weather.pangea.layer.tile.internal.ProductTypeGroup;
import com.weather.pangea.model.feature.Feature;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.model.tile.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.greenrobot.eventbus.EventBus;

@NotThreadSafe
public class DataVectorTileLayer extends AbstractVectorTileLayer implements ProductInfoUpdatable {

  private final ProductInfoRefresher productInfoRefresher;
  private final FeatureDataProvider dataProvider;
  private final ProductIdentifier productIdentifier;
  private final EventBus eventBus;
  private final ProductTypeGroup primaryProductTypeGroup;
  private final TileUrlTemplateCreator templateCreator;
  private final LatLngBounds layerBounds;
  private final TimeProvider timeProvider = new TimeProvider();
  private final Handler handler;
  /**
   * Set only by updateProductInfo, for this layer's product key; getFeatureDetails requires it.
   */
  @Nullable
  private ProductInfo productInfo;
  /**
   * Product time last derived in updateRendererLayers; getCurrentTime boxes this value, so it
   * returns -1 rather than null before the first update.
   */
  private long currentTime = -1;

  DataVectorTileLayer(final DataVectorTileLayerBuilder builder) {
    super(checkNotNull(builder.getLayerId(), "layerId cannot be null."),
          checkNotNull(builder.getRenderer(), "renderer cannot be null"),
          builder.isClickable());


    this.productInfoRefresher = checkNotNull(builder.getProductInfoRefresher(),
                                             "productInfoRefresher cannot be null.");
    this.eventBus = builder.getPangeaConfig().getEventBus();

    this.productIdentifier = builder.getProductIdentifier();
    this.primaryProductTypeGroup = builder.getPrimaryProductTypeGroup();
    this.templateCreator = builder.getTileUrlTemplateCreator();
    this.handler = builder.getHandler();

    this.dataProvider = checkNotNull(builder.getDataProvider(), "dataProvider cannot be null.");
    // The refresh task receives this layer in two argument positions, along with the event bus,
    // the builder's handler, the data provider and the refresher itself.
    this.productInfoRefresher.setRefreshTask(
        new ProductInfoRefreshTask(
            this,
            eventBus,
            builder.getHandler(),
            dataProvider,
            this,
            productInfoRefresher
        )
    );

    this.layerBounds = checkNotNull(builder.getLayerBounds(), "layerBounds cannot be null.");
  }

  /**
   * Maps the animation clock onto a product time. With no matching product time, the animating
   * time is used as is. With a valid range, the time is capped at the range end: animating 1000
   * with end 900 gives 900, and with end 1200 gives 1000. Otherwise the product's single valid
   * time is used.
   */
  private long getCurrentTimeFromAnimatingTime(final long animatingTime) {
    final ProductTime productTime = primaryProductTypeGroup.getProductTime(animatingTime);
    if (productTime == null) {
      return animatingTime;
    }
    final TimeRange validTimeRange = productTime.getValidTimeRange();
    if (validTimeRange != null) {
      return Math.min(animatingTime, validTimeRange.getEnd());
    }
    return productTime.getValidTime();
  }

  private void updateRendererLayers(final ProductInfo productInfo) {
    final LatLngBounds layerIntersection =
        layerBounds.getIntersection(productInfo.getMetaData().getCoverageBounds());
    // If the layer bounds and the product coverage do not overlap, the sources are cleared and the
    // method returns before bounds, detail levels or current time are touched.
    if (layerIntersection == null) {
      renderer.setSourceUrlTemplates(Collections.<List<String>>emptyList());
      return;
    }

    renderer.setCoverageBounds(layerIntersection);
    renderer.setMaxLevelOfDetail(productInfo.getMetaData().getMaximumLevelOfDetail());
    renderer.setMinLevelOfDetail(productInfo.getMetaData().getMinimumLevelOfDetail());

    // The raw animating time selects the download units, while currentTime holds the derived
    // product time.
    final long animatingTime = timeProvider.getCurrentTimeMillis();
    currentTime = getCurrentTimeFromAnimatingTime(animatingTime);
    final List<ProductDownloadUnit> downloadUnits =
        primaryProductTypeGroup.createDownloadRequest(animatingTime);

    // With no download units the sources are cleared and no time change event is posted, although
    // currentTime has already been updated.
    if (downloadUnits.isEmpty()) {
      renderer.setSourceUrlTemplates(Collections.<List<String>>emptyList());
      return;
    }
    final Collection<RequestTime> requestTimes = new ArrayList<>(downloadUnits.size());

    for (final ProductDownloadUnit downloadUnit : downloadUnits) {
      requestTimes.add(downloadUnit.getRequestTime());
    }

    final List<List<String>> urlTemplates =
        templateCreator.getUrlTemplates(productInfo, requestTimes);
    renderer.setSourceUrlTemplates(urlTemplates);
    // Posted only after a non-empty list of download units has produced templates.
    eventBus.post(new LayerTimeChangeEvent(this, currentTime));
  }

  @Override
  @CheckForNull
  public Long getCurrentTime() {
    return currentTime;
  }

  public <UserDataT> void getFeatureDetails(final Feature feature,
                                            final FetchCallback<Map<String, Object>, ? super UserDataT> callback,
                                            final UserDataT userData) {
    // Fails this precondition until updateProductInfo has delivered this layer's product info; the
    // callback is wrapped together with the layer's handler and the feature.
    checkState(productInfo != null, "Needed product info not downloaded yet.");
    dataProvider.fetchFeatureDetails(feature,
                                     productInfo,
                                     new FeatureDetailsCallback<>(handler, callback, feature),
                                     userData);

  }

  @Override
  public Collection<ProductIdentifier> getProducts() {
    return Collections.unmodifiableCollection(Collections.singleton(productIdentifier));
  }

  @Override
  public void pause() {
    productInfoRefresher.pause();
  }

  @Override
  public void refresh() {
    // The base refresh runs before the refresher is told to refresh.
    super.refresh();
    productInfoRefresher.refresh();
  }

  @Override
  public void resume() {
    productInfoRefresher.resume();
  }

  @Override
  public void updateProductInfo(final Map<ProductIdentifier, ProductInfo> productInfoMap) {
    for (final Map.Entry<ProductIdentifier, ProductInfo> productInfoEntry : productInfoMap.entrySet()) {
      final ProductInfo productInfo = productInfoEntry.getValue();
      // Every entry reaches the refresher and the primary type group, whether or not it is this
      // layer's product.
      productInfoRefresher.addProductInfo(productInfo);

      final ProductKey productKey = productInfoEntry.getKey().getProductKey();
      primaryProductTypeGroup.updateProductInfo(productKey, productInfo);
      // Only the entry whose key matches this layer's product replaces the stored info, rebuilds
      // the renderer and posts the change event carrying the whole map. A null value for that
      // entry fails the check after the refresher and the group have already received it.
      if (productKey.equals(productIdentifier.getProductKey())) {
        this.productInfo = checkNotNull(productInfo, "productInfo cannot be null");
        updateRendererLayers(productInfo);
        eventBus.post(new LayerProductInfoChangedEvent(this, productInfoMap));
      }
    }
  }
}
