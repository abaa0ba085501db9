/*
 * Builds the engine's radar tile layer and feature layers on a private EventBus, which it shares
 * with the engine config and the animator. The engine reports layer times, frame changes and loads
 * on that bus. This object turns them into animator frames, redraw requests and delegate calls,
 * and in turn posts the camera's bounds and zoom on it for the layers. The constructor wires the
 * settings listeners, map style, camera and initial layers; pause and resume pass through to every
 * engine layer; destroy takes it all down.
 */
package com.belronor.mapsdk.map;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppServicesSettings;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.mapsdk.log.MLog;
import com.belronor.wxlib.map.settings.geodata.GeoOverlay;
import com.belronor.wxlib.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.wxlib.map.settings.rasterlayer.Layer;
import com.belronor.wxlib.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.wxlib.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.weather.pangea.PangeaConfig;
import com.weather.pangea.animation.Animator;
import com.weather.pangea.dal.ssds.SsdsFeatureDataProvider;
import com.weather.pangea.dal.ssds.SsdsTileDataProvider;
import com.weather.pangea.event.CameraChangedEvent;
import com.weather.pangea.event.FrameChangingEvent;
import com.weather.pangea.event.LayerLoadedEvent;
import com.weather.pangea.event.LayerTimesChangedEvent;
import com.weather.pangea.event.ZoomEvent;
import com.weather.pangea.geom.LatLng;
import com.weather.pangea.geom.LatLngBounds;
import com.weather.pangea.geom.ScreenBounds;
import com.weather.pangea.graphics.MapGraphics;
import com.weather.pangea.graphics.RadarTile;
import com.weather.pangea.layer.InitializationException;
import com.weather.pangea.layer.PangeaLayers;
import com.weather.pangea.layer.overlay.AnimatingFeatureLayer;
import com.weather.pangea.layer.tile.TileLayer;
import com.weather.pangea.layer.tile.TileLayerBuilder;
import com.weather.pangea.mapbox.AdditionalPangeaLayers;
import com.weather.pangea.model.overlay.Overlay;
import com.weather.pangea.model.tile.ProductIdentifier;
import com.weather.pangea.model.tile.ProductKey;
import com.weather.pangea.render.GraphicsLayerRenderer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * The map object of a map view. It shows the current layer of its raster settings as an engine
 * layer over the product service (the "products" service setting), loops through the layer's
 * times with its animator, and shows the geo overlays turned on as engine feature layers that
 * follow the frame shown. Its settings mode picks the settings it follows; their changes reach it
 * at once, and what it does is told to the map view's delegate. Used on the main thread.
 */
public class WSIMapImpl implements WSIMapRasterLayerOverlaySettings.Listener, WSIMapGeoDataOverlaySettings.Listener {
    private static final int RADAR_PRODUCT_TYPE = RadarTile.DBZ_TYPE;
    private static final int FEATURE_PRODUCT_TYPE = 0;
    /** How long a lightning strike stays on the map after its time; it shows from its time on. */
    private static final long OVERLAY_VALID_FORWARDS = 10 * 60_000L;

    private final Context mContext;
    private final WSIMapView mView;
    private final MapboxMap mMapboxMap;
    /**
     * This bus is created before mConfig and mAnimator in field order, so they receive it
     * non-null. It carries every engine event that this object subscribes to.
     */
    private final EventBus mEventBus = new EventBus();
    private final PangeaConfig mConfig;
    private final Animator mAnimator = new Animator(mEventBus);
    /**
     * Used to post camera-idle callbacks onto the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final WSIMapRasterLayerOverlaySettings mRasterSettings;
    private final WSIMapGeoDataOverlaySettings mGeoSettings;
    /**
     * Both providers are null when no products address is set; then showLayer and
     * onGeoOverlayEnabledChanged build no layers.
     */
    @Nullable
    private final SsdsTileDataProvider mTileProvider;
    @Nullable
    private final SsdsFeatureDataProvider mFeatureProvider;
    /**
     * Insertion order is the order overlays were enabled, which is the order findCallouts reports
     * them in.
     */
    private final Map<GeoOverlay, AnimatingFeatureLayer> mOverlayLayers = new LinkedHashMap<>();
    @Nullable
    private WSIMapRasterLayer mActiveLayer;
    /**
     * The observed and future times that the engine last reported for the active layer. They are
     * reset to empty whenever the layer is removed.
     */
    private List<Long> mObservedTimes = Collections.emptyList();
    private List<Long> mFutureTimes = Collections.emptyList();
    private WSIMapRasterLayerTimeDisplayMode mTimeDisplayMode = WSIMapRasterLayerTimeDisplayMode.PAST;
    @Nullable
    private WSIRasterLayerLoopTimes mLoopTimes;
    private long mLoopDuration = 5000;
    /**
     * -1 means the loop duration is shared among the frames; see updatePlayRate.
     */
    private int mFrameDelay = -1;
    @Nullable
    private OnWSIMapCameraIdleListener mCameraIdleListener;

    WSIMapImpl(Context context, WSIMapView view, MapboxMap mapboxMap, int settingsMode) {
        mContext = context;
        mView = view;
        mMapboxMap = mapboxMap;
        mConfig = new PangeaConfig(context, mEventBus);
        WSIAppSettingsManager settings = WSIApp.from(context).getSettingsManager();
        mRasterSettings = settings.getMapSettings(WSIMapRasterLayerOverlaySettings.class, settingsMode);
        mGeoSettings = settings.getMapSettings(WSIMapGeoDataOverlaySettings.class, settingsMode);
        String address = settings.getSettings(WSIAppServicesSettings.class).getServiceUrl("products");
        if (address.isEmpty()) {
            MLog.e.tagMsg(this, "No product service is set: the map shows no weather");
        }
        mTileProvider = address.isEmpty() ? null : new SsdsTileDataProvider(address, mConfig.getCoordProvider());
        mFeatureProvider = address.isEmpty() ? null : new SsdsFeatureDataProvider(address);
        // The bus is registered and the camera bounds are posted before any engine layer is built.
        // postSticky keeps that last CameraChangedEvent on the bus for anything that registers
        // later.
        mEventBus.register(this);
        mRasterSettings.addListener(this);
        mGeoSettings.addListener(this);
        setMapType(WSIMapType.NORMAL);
        onCameraChanged();
        showLayer(mRasterSettings.getCurrentLayer());
        // Overlays already enabled at start go through the same path as a later settings change.
        for (GeoOverlay overlay : mGeoSettings.getGeoOverlays().getAvailableGeoOverlays()) {
            if (mGeoSettings.isGeoOverlayEnabled(overlay)) {
                onGeoOverlayEnabledChanged(overlay, true);
            }
        }
    }

    private static ProductIdentifier product(String code, int type) {
        return new ProductIdentifier(new ProductKey(code), Collections.<String, String>emptyMap(), type);
    }

    // ---- raster layer

    private void showLayer(@Nullable Layer layer) {
        // The old layer and its frames are cleared first, so a null layer or a missing provider
        // still leaves the map with no raster.
        removeActiveLayer();
        if (layer == null || mTileProvider == null) {
            return;
        }
        try {
            TileLayerBuilder<?, ?> builder = PangeaLayers.radarLayer(mContext, mConfig)
                    .setDataProvider(mTileProvider)
                    .setTileDownloadCalculator(new WSIMapTileCalculator(0, 0, true));
            if (layer.getObservedProduct() != null) {
                builder.setObservedProducts(Collections.singletonList(product(layer.getObservedProduct(), RADAR_PRODUCT_TYPE)));
            }
            if (layer.getFutureProduct() != null) {
                builder.setFutureProducts(Collections.singletonList(product(layer.getFutureProduct(), RADAR_PRODUCT_TYPE)));
            }
            // If this throws InitializationException, mActiveLayer stays null, since
            // removeActiveLayer has already run, and the delegate is not told.
            TileLayer<?> engineLayer = builder.build();
            engineLayer.initialize(mConfig);
            engineLayer.register();
            engineLayer.resume();
            mActiveLayer = new WSIMapRasterLayer(layer, engineLayer);
        } catch (InitializationException e) {
            MLog.e.tagMsg(this, "The layer ", layer.getId(), " cannot be shown: ", e);
            return;
        }
        WSIMapViewDelegate delegate = mView.getDelegate();
        if (delegate != null) {
            delegate.onActiveRasterLayerChanged(mActiveLayer);
        }
    }

    private void removeActiveLayer() {
        if (mActiveLayer != null) {
            mActiveLayer.getEngineLayer().unregister();
            mActiveLayer.getEngineLayer().destroy();
            mActiveLayer = null;
        }
        mObservedTimes = Collections.emptyList();
        mFutureTimes = Collections.emptyList();
        updateFrames();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLayerTimesChanged(LayerTimesChangedEvent event) {
        // Times from any engine layer other than the current one are ignored, matched by identity.
        if (mActiveLayer != null && event.getLayer() == mActiveLayer.getEngineLayer()) {
            mObservedTimes = event.getObservedTimes();
            mFutureTimes = event.getFutureTimes();
            updateFrames();
        }
    }

    /**
     * The loop's frames are the times of the time display mode; a new loop is told, and a map
     * that shows no frame yet shows the one nearest to now.
     */
    private void updateFrames() {
        // PAST takes only observed times, FUTURE only future ones, and any other mode both, merged
        // and sorted. For example, observed [10, 20] and future [30, 40] give [10, 20, 30, 40]
        // outside those two modes.
        List<Long> frames = new ArrayList<>();
        if (mTimeDisplayMode != WSIMapRasterLayerTimeDisplayMode.FUTURE) {
            frames.addAll(mObservedTimes);
        }
        if (mTimeDisplayMode != WSIMapRasterLayerTimeDisplayMode.PAST) {
            frames.addAll(mFutureTimes);
        }
        Collections.sort(frames);
        mAnimator.setFrames(frames);
        updatePlayRate();
        WSIRasterLayerLoopTimes loopTimes = frames.isEmpty() ? null : new WSIRasterLayerLoopTimes(frames.get(0),
                frames.get(frames.size() - 1), mAnimator.getPeriodPerFrame());
        // The loop counts as changed when null gives way to a value, a value gives way to null, or
        // the span is no longer equal. The delegate is told only of a non-null new loop, so a loop
        // going away is never reported.
        boolean changed = loopTimes == null ? mLoopTimes != null : !loopTimes.equals(mLoopTimes);
        mLoopTimes = loopTimes;
        WSIMapViewDelegate delegate = mView.getDelegate();
        if (changed && loopTimes != null && delegate != null) {
            delegate.onActveRasterLayerLoopTimesChanged(loopTimes);
        }
        // A current frame below 0 means nothing has been shown yet. The first frames then start at
        // the frame nearest to the present.
        if (!frames.isEmpty() && mAnimator.getCurrentFrame() < 0) {
            mAnimator.showFrame(getFrameIndexAt(System.currentTimeMillis()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFrameChanging(FrameChangingEvent event) {
        // Each frame change updates the raster layer and asks for a redraw. The delegate then gets
        // the index, the count, the new frame's time and the loop span.
        if (mActiveLayer != null) {
            mActiveLayer.getEngineLayer().update();
            mView.postInvalidateOnAnimation();
        }
        WSIMapViewDelegate delegate = mView.getDelegate();
        if (delegate != null) {
            delegate.onActiveRasterLayerTilesFrameChanged(mAnimator.getCurrentFrame(), mAnimator.getFrameCount(),
                    event.getNewFrame().getTime(), mLoopTimes);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLayerLoaded(LayerLoadedEvent event) {
        mView.postInvalidateOnAnimation();
    }

    /**
     * Runs a frame of the engine's graphics for the raster layer, when its renderer needs one.
     *
     * @return whether it needs another
     */
    boolean renderFrame() {
        // Returns false with no layer, with a renderer that is not a GraphicsLayerRenderer, or
        // when no render is needed. After drawing, it asks again, so the caller can keep rendering
        // while the answer is true.
        Object renderer = mActiveLayer == null ? null : mActiveLayer.getEngineLayer().getRenderer();
        if (!(renderer instanceof GraphicsLayerRenderer) || !((GraphicsLayerRenderer) renderer).isRenderNeeded()) {
            return false;
        }
        MapGraphics graphics = ((GraphicsLayerRenderer) renderer).getMapGraphics();
        graphics.update();
        graphics.draw();
        return ((GraphicsLayerRenderer) renderer).isRenderNeeded();
    }

    /**
     * @return the span of the loop, or null while the layer has no times
     */
    @CheckForNull
    public WSIRasterLayerLoopTimes getRasterLoopTimes() {
        return mLoopTimes;
    }

    /**
     * Shows the frame nearest to the time.
     */
    public void setActiveRasterLayerTilesTime(long time) {
        int index = getFrameIndexAt(time);
        if (index >= 0) {
            mAnimator.showFrame(index);
        }
    }

    /**
     * @return the index of the frame nearest to the time, or -1 without frames
     */
    public int getFrameIndexAt(long time) {
        int nearest = -1;
        for (int i = 0; i < mAnimator.getFrameCount(); i++) {
            // The comparison is strict, so a tie keeps the earlier frame. For example, with frames
            // at 100 and 200, time 150 gives index 0.
            if (nearest < 0 || Math.abs(mAnimator.getFrameTime(i) - time) < Math.abs(mAnimator.getFrameTime(nearest) - time)) {
                nearest = i;
            }
        }
        return nearest;
    }

    public int getFrameCount() {
        return mAnimator.getFrameCount();
    }

    public void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mode) {
        // Setting the mode it already has changes nothing and tells nobody.
        if (mode == mTimeDisplayMode) {
            return;
        }
        mTimeDisplayMode = mode;
        updateFrames();
        WSIMapViewDelegate delegate = mView.getDelegate();
        if (delegate != null) {
            delegate.onActiveRasterLayerTimeDisplayModeChanged(mode);
        }
    }

    /**
     * @param frameDelay how long each frame shows, in milliseconds; -1 shares the loop's duration
     * among its frames
     * @param loopDuration how long a loop takes when the frames share it
     * @param firstFrameDwell how much longer the first frame shows
     * @param lastFrameDwell how much longer the last frame shows
     */
    public void setRasterLayerFrameLoopingSpeed(int frameDelay, long loopDuration, int firstFrameDwell, int lastFrameDwell) {
        mFrameDelay = frameDelay;
        mLoopDuration = loopDuration;
        mAnimator.setDwell(firstFrameDwell, lastFrameDwell);
        updatePlayRate();
    }

    private void updatePlayRate() {
        // Example: frameDelay -1, a loopDuration of 5000 and 10 frames give 500 ms per frame. With
        // no frames the divisor becomes 1, giving 5000 rather than a division by zero.
        mAnimator.setPlayRate(mFrameDelay >= 0 ? mFrameDelay : mLoopDuration / Math.max(1, mAnimator.getFrameCount()));
    }

    public Animator getLoopAnimator() {
        return mAnimator;
    }

    @Override
    public void onCurrentLayerChanged(Layer layer) {
        showLayer(layer);
    }

    @Override
    public void onCurrentLayerDataDisplayModeChanged(LayerDataDisplayMode mode) {
        // LOOPING plays and every other mode stops. valueOf maps the mode by name, so each
        // settings mode needs a WSIMapRasterLayerDataDisplayMode with the same name; otherwise it
        // throws IllegalArgumentException.
        if (mode == LayerDataDisplayMode.LOOPING) {
            mAnimator.play();
        } else {
            mAnimator.stop();
        }
        WSIMapViewDelegate delegate = mView.getDelegate();
        if (delegate != null) {
            delegate.onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode.valueOf(mode.name()));
        }
    }

    /**
     * Removes the raster layer; the raster settings' changes no longer reach the map.
     */
    public void clearRasterLayers() {
        // Once the listener is gone, no later layer change in the settings can show a raster
        // again.
        mRasterSettings.removeListener(this);
        mAnimator.stop();
        removeActiveLayer();
    }

    // ---- geo overlays

    @Override
    public void onGeoOverlayEnabledChanged(GeoOverlay overlay, boolean enabled) {
        // Any layer already shown for the overlay is removed first, so enabling twice replaces it
        // instead of stacking. Disabling only removes it, and with no feature provider enabling
        // adds nothing.
        AnimatingFeatureLayer shown = mOverlayLayers.remove(overlay);
        if (shown != null) {
            shown.unregister();
            shown.destroy();
        }
        if (enabled && mFeatureProvider != null) {
            AnimatingFeatureLayer layer = AdditionalPangeaLayers.animatingFeatureLayer(mConfig, mView.getMapView())
                    .setDataProvider(mFeatureProvider)
                    .setProductIdentifier(product(overlay.getProduct(), FEATURE_PRODUCT_TYPE))
                    .setValidBackwards(0L)
                    .setValidForwards(OVERLAY_VALID_FORWARDS)
                    .build();
            layer.initialize(mConfig);
            layer.register();
            layer.resume();
            mOverlayLayers.put(overlay, layer);
        }
    }

    /**
     * Brings the overlays' drawing up to the frame shown.
     */
    public void updateMapOverlaysVisibility(WSIMapView view) {
        for (AnimatingFeatureLayer layer : mOverlayLayers.values()) {
            layer.update();
        }
    }

    /**
     * Removes the geo overlays; the overlay settings' changes no longer reach the map.
     */
    public void clearOverlayLayers() {
        mGeoSettings.removeListener(this);
        // The keys are copied because onGeoOverlayEnabledChanged removes entries from
        // mOverlayLayers, which would break iteration over its own key set.
        for (GeoOverlay overlay : new ArrayList<>(mOverlayLayers.keySet())) {
            onGeoOverlayEnabledChanged(overlay, false);
        }
    }

    /**
     * @return the features of the geo overlays drawn at the place, the one on top of each first
     */
    ArrayList<WSIMapCalloutInfo> findCallouts(LatLng location) {
        ArrayList<WSIMapCalloutInfo> callouts = new ArrayList<>();
        // Features are gathered per overlay in enabling order and tagged with that overlay's type.
        // Overlays without a feature are skipped.
        for (Map.Entry<GeoOverlay, AnimatingFeatureLayer> entry : mOverlayLayers.entrySet()) {
            for (Overlay overlay : entry.getValue().findOverlaysAt(location)) {
                if (overlay.getFeature() != null) {
                    callouts.add(new WSIMapCalloutInfo(entry.getKey().getType(), overlay.getFeature()));
                }
            }
        }
        return callouts;
    }

    // ---- base map and camera

    public void setMapType(WSIMapType mapType) {
        mMapboxMap.setStyleUrl(mapType.styleUrl);
    }

    public void setAttributionGravityMargins(int gravity, int left, int top, int right, int bottom) {
        mMapboxMap.getUiSettings().setAttributionGravity(gravity);
        mMapboxMap.getUiSettings().setAttributionMargins(left, top, right, bottom);
    }

    public CameraPosition getCameraPosition() {
        return mMapboxMap.getCameraPosition();
    }

    public void setOnCameraIdleListener(@Nullable OnWSIMapCameraIdleListener listener) {
        mCameraIdleListener = listener;
    }

    /**
     * Moves the camera; the camera-idle listener hears of it once the move is done.
     */
    public void moveCamera(CameraUpdate update) {
        // ZoomEvent BEGIN and END bracket the camera broadcast only when the zoom value actually
        // differs after the move. Camera-idle follows every move.
        double zoom = mMapboxMap.getCameraPosition().zoom;
        mMapboxMap.moveCamera(update);
        boolean zoomed = mMapboxMap.getCameraPosition().zoom != zoom;
        if (zoomed) {
            mEventBus.post(new ZoomEvent(ZoomEvent.State.BEGIN));
        }
        onCameraChanged();
        if (zoomed) {
            mEventBus.post(new ZoomEvent(ZoomEvent.State.END));
        }
        onCameraIdle();
    }

    /**
     * Moves the camera by screen pixels, as a drag does.
     */
    void panBy(float dx, float dy) {
        // The screen point offset from the view's center by dx and dy becomes the new center, at
        // the same zoom. For example, in an 800 by 600 view, dx 100 and dy 0 center the map on the
        // point (500, 300). No camera-idle follows a pan.
        PointF center = new PointF(mView.getWidth() / 2f + dx, mView.getHeight() / 2f + dy);
        mMapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMapboxMap.getProjection().fromScreenLocation(center),
                mMapboxMap.getCameraPosition().zoom));
        onCameraChanged();
    }

    void onCameraIdle() {
        // Posting delays the listener until the current work on the main thread is done. The field
        // is read when the post runs, so a listener cleared in between is not called.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraIdleListener != null) {
                    mCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /**
     * Tells the engine's layers what the map view shows.
     */
    void onCameraChanged() {
        // The bounds span the top-right corner (width, 0) to the bottom-left corner (0, height).
        // The zoom is cut to an int, so 5.7 is sent as 5.
        LatLng northEast = latLngAt(mView.getWidth(), 0);
        LatLng southWest = latLngAt(0, mView.getHeight());
        mEventBus.postSticky(new CameraChangedEvent(new ScreenBounds(new LatLngBounds(northEast, southWest),
                (int) mMapboxMap.getCameraPosition().zoom)));
    }

    LatLng latLngAt(float x, float y) {
        com.mapbox.mapboxsdk.geometry.LatLng location = mMapboxMap.getProjection().fromScreenLocation(new PointF(x, y));
        return LatLng.makeValid(location.getLatitude(), location.getLongitude());
    }

    void resume() {
        // The animator is not restarted here, although pause stops it.
        if (mActiveLayer != null) {
            mActiveLayer.getEngineLayer().resume();
        }
        for (AnimatingFeatureLayer layer : mOverlayLayers.values()) {
            layer.resume();
        }
    }

    void pause() {
        mAnimator.stop();
        if (mActiveLayer != null) {
            mActiveLayer.getEngineLayer().pause();
        }
        for (AnimatingFeatureLayer layer : mOverlayLayers.values()) {
            layer.pause();
        }
    }

    /**
     * Both clear methods also drop the settings listeners. The bus is unregistered last, after
     * every engine layer is destroyed.
     */
    void destroy() {
        clearRasterLayers();
        clearOverlayLayers();
        mEventBus.unregister(this);
    }
}
