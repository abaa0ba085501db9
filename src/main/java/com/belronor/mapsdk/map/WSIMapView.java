package com.belronor.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.weather.pangea.geom.LatLng;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * A map view: the Mapbox map with the map object over it, which follows the map settings of the
 * view's settings mode. Its controller takes the user's touches; its delegate hears what the map
 * does. The screen that holds it forwards its lifecycle.
 */
public class WSIMapView extends FrameLayout {
    /**
     * Takes the user's touches on the map view: a drag moves the camera, which is idle once the
     * finger lifts, and a tap opens the callouts of the geo overlays under it, or closes them.
     */
    public static class WSIMapViewController {
        @Nullable
        private GestureDetector mDetector;
        private boolean mDragging;

        boolean onTouch(final WSIMapView view, MotionEvent event) {
            if (view.getWSIMap() == null) {
                return false;
            }
            if (mDetector == null) {
                mDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        view.openCallouts(e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        mDragging = true;
                        view.getWSIMap().panBy(distanceX, distanceY);
                        return true;
                    }
                });
            }
            boolean handled = mDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP && mDragging) {
                mDragging = false;
                view.getWSIMap().onCameraIdle();
            }
            return handled;
        }
    }

    private final MapView mMapView;
    @Nullable
    private WSIMapImpl mMap;
    @Nullable
    private WSIMapViewController mController;
    @Nullable
    private WSIMapViewDelegate mDelegate;
    @Nullable
    private OnWSIMapViewReadyCallback mReadyCallback;
    @Nullable
    private View mCallout;
    @Nullable
    private Object mCalloutData;

    public WSIMapView(final Context context, final int settingsMode) {
        super(context);
        mMapView = new MapView(context);
        addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mMap = new WSIMapImpl(context, WSIMapView.this, mapboxMap, settingsMode);
                if (mReadyCallback != null) {
                    mReadyCallback.onMapReady(WSIMapView.this);
                }
            }
        });
    }

    /**
     * @return the map object, or null until the map is ready
     */
    @CheckForNull
    public WSIMapImpl getWSIMap() {
        return mMap;
    }

    public boolean isReady() {
        return mMap != null;
    }

    MapView getMapView() {
        return mMapView;
    }

    public void setController(@Nullable WSIMapViewController controller) {
        mController = controller;
    }

    /**
     * @param callback hears at once if the map is ready already
     */
    public void setOnMapReadyCallback(@Nullable OnWSIMapViewReadyCallback callback) {
        mReadyCallback = callback;
        if (callback != null && mMap != null) {
            callback.onMapReady(this);
        }
    }

    public void setDelegate(@Nullable WSIMapViewDelegate delegate) {
        mDelegate = delegate;
    }

    @CheckForNull
    WSIMapViewDelegate getDelegate() {
        return mDelegate;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mController != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mController != null && mController.onTouch(this, event);
    }

    /**
     * The engine's layers hear what the view shows once the Mapbox map has its new size.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && mMap != null) {
            mMap.onCameraChanged();
        }
    }

    /**
     * Each frame the view draws runs a frame of the engine's graphics, and asks for the next while
     * they need one.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMap != null && mMap.renderFrame()) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Opens, at a point of the view, the callouts the delegate makes for the geo overlays there,
     * kept inside the view; where there are none, the callouts open close.
     */
    void openCallouts(float x, float y) {
        closeCallouts();
        if (mMap == null || mDelegate == null) {
            return;
        }
        LatLng location = mMap.latLngAt(x, y);
        ArrayList<WSIMapCalloutInfo> callouts = mMap.findCallouts(location);
        if (callouts.isEmpty()) {
            return;
        }
        mCallout = mDelegate.onOpenGeoCalloutView(this, callouts, location);
        mCalloutData = location;
        if (mCallout != null) {
            // at the point where it fits, moved in by as much as it would stick out where it does not
            mCallout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = Math.max(0, Math.min((int) x, getWidth() - mCallout.getMeasuredWidth()));
            params.topMargin = Math.max(0, Math.min((int) y, getHeight() - mCallout.getMeasuredHeight()));
            addView(mCallout, params);
        }
    }

    public void closeCallouts() {
        if (mCallout != null) {
            removeView(mCallout);
            if (mDelegate != null) {
                mDelegate.onDismissGeoCalloutView(mCallout, mCalloutData);
            }
            mCallout = null;
            mCalloutData = null;
        }
    }

    public void onResume() {
        if (mMap != null) {
            mMap.resume();
        }
    }

    public void onPause() {
        if (mMap != null) {
            mMap.pause();
        }
    }

    public void onDestroy() {
        closeCallouts();
        if (mMap != null) {
            mMap.destroy();
        }
    }
}
