package com.belronor.mapsdk.map;

import android.view.View;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Hears what the map view's map does: its raster layer, loop, display modes and frames, and the
 * callouts of the geo overlays that the user taps.
 */
public interface WSIMapViewDelegate {
    /**
     * @param data the place tapped
     * @return the view to show as the callout, or null for none
     */
    @CheckForNull
    View onOpenGeoCalloutView(WSIMapView view, ArrayList<WSIMapCalloutInfo> callouts, Object data);

    void onDismissGeoCalloutView(View calloutView, Object data);

    void onActveRasterLayerLoopTimesChanged(WSIRasterLayerLoopTimes times);

    void onActiveRasterLayerChanged(WSIMapRasterLayer layer);

    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode layerDataDisplayMode);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode layerTimeDisplayMode);

    void onActiveRasterLayerTilesFrameChanged(int frameIndex, int frameCount, long currentFrameTime,
                                              @Nullable WSIRasterLayerLoopTimes times);
}
