/*
 * Acts as the base of the map screens. onAttach reads the host context, which must be both a
 * WSIAppComponentsProvider and an ApplicationRootViewHolder, along with the current destination,
 * the theme, the orientation and the status bar height. onCreateView inflates the subclass's
 * layout and borrows a map view from the host activity, which must be a WSIMapViewHolder, for the
 * settings mode chosen from the destination. The map is resumed in onStart and paused in onStop
 * around the subclass hooks, and it is returned to the host in onDestroyView. Most delegate
 * callbacks are empty here for subclasses to override.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.ui.PhoneApplicationRootView;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.ApplicationRootViewHolder;
import com.belronor.android.weather.ui.widget.TooltipView;
import com.belronor.mapsdk.map.OnWSIMapViewReadyCallback;
import com.belronor.mapsdk.map.WSIMapCalloutInfo;
import com.belronor.mapsdk.map.WSIMapImpl;
import com.belronor.mapsdk.map.WSIMapRasterLayer;
import com.belronor.mapsdk.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.mapsdk.map.WSIMapRasterLayerTimeDisplayMode;
import com.belronor.mapsdk.map.WSIMapType;
import com.belronor.mapsdk.map.WSIMapView;
import com.belronor.mapsdk.map.WSIMapViewDelegate;
import com.belronor.mapsdk.map.WSIRasterLayerLoopTimes;
import com.belronor.wxlib.exception.GooglePlayServicesNotAvailableException;
import com.belronor.wxlib.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The base of the map screens: a map view from the host in the screen's layout, following the
 * map settings of the screen's settings mode (the map page's, or the alert map's), with the
 * screen as the map's delegate. It places the map's attribution below the bars, keeps the status
 * bar in step with full-screen mode and the base map, and forwards the screen's lifecycle to the
 * map.
 */
public abstract class WSIMapBaseFragment extends Fragment implements WSIMapViewDelegate, OnWSIMapViewReadyCallback {
    /** The settings modes of the map page and of the alert map. */
    static final int MAP_PAGE_SETTINGS_MODE = 0;
    static final int ALERT_MAP_SETTINGS_MODE = 1;

    protected WSIApp wsiApp;
    protected WSIAppComponentsProvider componentsProvider;
    protected PhoneApplicationRootView rootView;
    protected DestinationEndPoint destinationEndPoint;
    /**
     * This is ALERT_MAP_SETTINGS_MODE on the alert map destination and MAP_PAGE_SETTINGS_MODE
     * otherwise. It selects the map settings, the borrowed map view and the preferences file.
     */
    protected int settingsMode;
    protected boolean isFullScreenMode;
    protected boolean isLandscape;
    protected boolean isClassic;
    protected boolean hasBottomAd;
    protected int statusBarHeight;
    protected View fragmentView;
    protected View legendHolder;
    protected View adHolder;
    protected TooltipView qpTooltipView;
    /**
     * These stay null when Google Play services are missing, and the methods here test for null
     * before using them.
     */
    protected WSIMapView mapView;
    protected WSIMapImpl wsiMap;
    /**
     * Only NORMAL keeps the light status bar; any other base map turns it black.
     */
    protected WSIMapType currentWsiMapType = WSIMapType.NORMAL;
    /**
     * Kept up to date by onActiveRasterLayerDataDisplayModeChanged.
     */
    protected WSIMapRasterLayerDataDisplayMode currentLayerDataDisplayMode = WSIMapRasterLayerDataDisplayMode.STATIC;
    private ViewGroup mapViewContainer;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        wsiApp = WSIApp.from(context);
        componentsProvider = (WSIAppComponentsProvider) context;
        rootView = ((ApplicationRootViewHolder) context).getRootView();
        destinationEndPoint = componentsProvider.getNavigator().getCurrentDestination();
        // The mode is fixed at attach time from whatever destination the navigator reports as
        // current.
        settingsMode = destinationEndPoint == DestinationEndPoint.ALERT_MAP ? ALERT_MAP_SETTINGS_MODE : MAP_PAGE_SETTINGS_MODE;
        isClassic = wsiApp.getUITheme() == UITheme.CLASSIC;
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The screen counts as having a bottom ad whenever the root view contains an ads holder.
        hasBottomAd = rootView.findViewById(R.id.ads_holder) != null;
        // The platform's status bar height dimen is looked up by name, and an id of 0 means there
        // is no such resource, giving a height of 0.
        int statusBar = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = statusBar == 0 ? 0 : context.getResources().getDimensionPixelSize(statusBar);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(getLayoutId(), container, false);
        legendHolder = Ui.viewById(fragmentView, R.id.legend_holder);
        qpTooltipView = Ui.viewById(fragmentView, R.id.qp_tooltip);
        adHolder = Ui.viewById(rootView, R.id.application_root_view_advertising_top_holder);
        mapViewContainer = Ui.viewById(fragmentView, R.id.map_view_holder);
        try {
            // The host lends a map view for the given container and mode, and onDestroyView hands
            // back the same container and mode.
            mapView = ((WSIMapViewHolder) getActivity()).addMapView(mapViewContainer, settingsMode, true);
            mapView.setController(new WSIMapView.WSIMapViewController());
            mapView.setDelegate(this);
            wsiMap = mapView.getWSIMap();
        } catch (GooglePlayServicesNotAvailableException e) {
            ((WSIMapViewHolder) getActivity()).handleGooglePlayServicesError(e.errorCode);
        }
        // This runs even when no map could be created, so the ad holder still follows the
        // advertising setting.
        updateAdHolderVisibility();
        return fragmentView;
    }

    /**
     * The screen hears that the map is ready once its view is made.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mapView != null) {
            mapView.setOnMapReadyCallback(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map resumes before the subclass hook runs and pauses after its stop hook, so
        // subclasses always work with a running map.
        if (mapView != null) {
            mapView.onResume();
        }
        doStartFragment();
    }

    @Override
    public void onStop() {
        doStopFragment();
        if (mapView != null) {
            mapView.onPause();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView != null) {
            ((WSIMapViewHolder) getActivity()).removeMapView(mapViewContainer, settingsMode, mapView, true);
        }
        // The status bar is restored on leaving, because a full-screen or dark base map may have
        // turned it black.
        resetStatusBarColor();
    }

    protected void doStartFragment() {
    }

    protected void doStopFragment() {
    }

    protected WSIMapRasterLayerOverlaySettings getMapLayerSettings() {
        // Each settings mode has its own layer settings, so the map page and the alert map don't
        // share layers.
        return wsiApp.getSettingsManager().getMapSettings(WSIMapRasterLayerOverlaySettings.class, settingsMode);
    }

    /**
     * @return the screen's own preferences, per settings mode
     */
    protected SharedPreferences getPreferences() {
        // Each mode has its own file: map_screen_0 for the map page and map_screen_1 for the alert
        // map.
        return wsiApp.getSharedPreferences("map_screen_" + settingsMode, Context.MODE_PRIVATE);
    }

    /**
     * Brings the map's base map and the status bar up to the screen: the status bar is dark over a
     * full-screen map or a dark base map.
     */
    protected void updateStatusBarColor() {
        // The base map itself is applied here as well, so a caller that changes currentWsiMapType
        // needs only this call.
        if (wsiMap != null) {
            wsiMap.setMapType(currentWsiMapType);
        }
        if (getActivity() != null) {
            // For example, a satellite-type base map outside full-screen mode still gives a black
            // bar, because only NORMAL outside full-screen keeps R.color.status_bar.
            getActivity().getWindow().setStatusBarColor(isFullScreenMode || currentWsiMapType != WSIMapType.NORMAL
                    ? Color.BLACK : getResources().getColor(R.color.status_bar));
        }
    }

    protected void resetStatusBarColor() {
        if (getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
    }

    /**
     * @return how far below the top of the map its attribution goes
     */
    protected int getMapboxLogoTopOffset() {
        // Subclasses override this to push the attribution below bars drawn over the map.
        return 0;
    }

    protected void setMapAttributionPosition() {
        locateMapboxLogo();
    }

    protected void locateMapboxLogo() {
        locateMapboxLogo(getMapboxLogoTopOffset());
    }

    protected void locateMapboxLogo(int topOffset) {
        if (wsiMap != null) {
            // The attribution is pinned to the top start corner, moved down by topOffset pixels
            // and given no other margins.
            wsiMap.setAttributionGravityMargins(Gravity.TOP | Gravity.START, 0, topOffset, 0, 0);
        }
    }

    /**
     * @param ids views of the root view; those missing count nothing
     * @return their heights together
     */
    protected int getHeightSumOfRootViewChilds(int... ids) {
        int sum = 0;
        for (int id : ids) {
            View child = rootView.findViewById(id);
            // Missing views and views that are GONE add 0. INVISIBLE views still add their height,
            // which is 0 before layout.
            sum += child == null || child.getVisibility() == View.GONE ? 0 : child.getHeight();
        }
        return sum;
    }

    protected void setMapViewMargin(int left, int top, int right, int bottom) {
        if (mapView != null) {
            // This cast needs the map view's parent to give margin layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mapView.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            mapView.setLayoutParams(params);
        }
    }

    /**
     * Shows the top ad holder where the app shows ads.
     */
    protected void updateAdHolderVisibility() {
        if (adHolder != null) {
            // The visibility is read again on every call, so calling this later picks up a changed
            // advertising setting.
            adHolder.setVisibility(wsiApp.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class)
                    .shouldDisplayAdvertising() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Moves the full-screen control; the map screens that have one place it.
     */
    public void setFullScreenMargin(int leftMargin, int topMargin) {
    }

    @Override
    public void onMapReady(WSIMapView mapView) {
        // The map reference is taken again from the ready view, and only then is the attribution
        // placed, since the map now exists.
        wsiMap = mapView.getWSIMap();
        setMapAttributionPosition();
    }

    /**
     * @return a callout naming the kind and the time of the feature on top
     */
    @Override
    public View onOpenGeoCalloutView(WSIMapView view, ArrayList<WSIMapCalloutInfo> callouts, Object data) {
        TextView callout = new TextView(view.getContext());
        callout.setBackgroundResource(R.color.callout_background);
        callout.setTextColor(Color.WHITE);
        // Only the first callout is shown; an empty list makes get(0) throw.
        WSIMapCalloutInfo top = callouts.get(0);
        // The text combines the data type's enum name with the feature time, formatted in the
        // default locale's short time style.
        callout.setText(getString(R.string.map_callout, top.dataType.name(),
                DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(top.feature.getTime()))));
        ALog.d.tagMsg(this, "callout of ", callouts.size(), " features");
        return callout;
    }

    @Override
    public void onDismissGeoCalloutView(View calloutView, Object data) {
    }

    @Override
    public void onActveRasterLayerLoopTimesChanged(WSIRasterLayerLoopTimes times) {
    }

    @Override
    public void onActiveRasterLayerChanged(WSIMapRasterLayer layer) {
    }

    @Override
    public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode layerDataDisplayMode) {
        // Only the data display mode is remembered here; the other delegate callbacks in this
        // class do nothing.
        currentLayerDataDisplayMode = layerDataDisplayMode;
    }

    @Override
    public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode layerTimeDisplayMode) {
    }

    @Override
    public void onActiveRasterLayerTilesFrameChanged(int frameIndex, int frameCount, long currentFrameTime,
                                                     @Nullable WSIRasterLayerLoopTimes times) {
    }
}
