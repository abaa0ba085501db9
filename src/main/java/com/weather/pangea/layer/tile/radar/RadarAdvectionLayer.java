package com.weather.pangea.layer.tile.radar;

import com.weather.pangea.internal.Preconditions;
import com.weather.pangea.layer.tile.TileLayer;
import com.weather.pangea.layer.tile.TileLayerBuilder;
import com.weather.pangea.layer.tile.TileManager;
import com.weather.pangea.layer.tile.TileRequester;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductInfo;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.render.tile.radar.RadarAdvectionRenderer;

import javax.annotation.Nullable;

/**
 * <p>
 * A tile layer designed to be used for radar data, and when desired, advection rendering.
 * This layer differs slightly from other layer types in that the motion product is used in advection rendering.
 * </p>
 *
 * @param <RendererT> the type of {@code TileRenderer} this layer uses.
 */
public class RadarAdvectionLayer<RendererT extends RadarAdvectionRenderer> extends TileLayer<RendererT> {
    private final TileManager tileManager;
    private final TileRequester tileRequester;
    private final ProductIdentifier motionIdentifier;

    /**
     * Construction fails unless the layer holds a product of the precip motion U type.
     */
    RadarAdvectionLayer(TileLayerBuilder<? super RendererT, RendererT> builder) {
        super(builder);
        this.tileManager = builder.getTileManager();
        this.tileRequester = builder.getTileRequester();
        // 3 is the product type of the precip motion U data
        this.motionIdentifier = getLayerProducts().findIdentifierForType(3);
        Preconditions.checkState(null != motionIdentifier, "no product added to layer that represents the precip motion U data type");
    }

    private void updateTileRequesterWithNewTime(long requestedTime, long exactTime, @Nullable Long nextTime) {
        // Fix the time to be in the past for the requestor
        long approximateTime = exactTime;

        // A future exact time is swapped for the layer's previous time so the requester gets a
        // past time. Example: times 10, 20, 30, requested 25, exact 30 gives 20. With no earlier
        // time, the exact time is kept.
        if (exactTime > requestedTime) {
            Long beforeTime = getLayerProducts().getTimeBefore(requestedTime);
            if (beforeTime != null) {
                approximateTime = beforeTime;
            }
        }

        tileRequester.updateCurrentTime(approximateTime, nextTime);
    }

    @Override
    protected void processDisplayTime(long requestedTime, long exactTime) {
        // Current and loading times are set before the requester is told about the new time.
        tileManager.setCurrentTime(exactTime, requestedTime);
        tileManager.setLoadingTime(exactTime, requestedTime);

        updateTileRequesterWithNewTime(requestedTime, exactTime, null);
    }

    @Override
    protected void processNewFrameTime(long requestedTime, long exactTime, @Nullable Long approximateTime) {
        // Frame times update the requester and the loading time only; the current time is left
        // alone.
        updateTileRequesterWithNewTime(requestedTime, exactTime, approximateTime);
        tileManager.setLoadingTime(exactTime, requestedTime);
    }

    @Override
    protected void processProduct(ProductInfo productInfo, ProductKey productKey) {
        super.processProduct(productInfo, productKey);
        // Motion product info also reaches the tile manager, tagged with the motion type, after
        // normal processing.
        if (productKey.equals(motionIdentifier.getProductKey())) {
            tileManager.setProductInfo(productInfo, motionIdentifier.getType());
        }
    }
}
