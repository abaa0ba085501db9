/*
 * onCreate builds the root view and sets the location bar to open the location menu below it. It
 * then creates the navigator from the destination-to-screen map, registers the root view as its
 * listener and opens HOME. Back closes an open drawer first, then pops the navigator, and only
 * then falls to the default handling. Map views are kept per settings mode so that screens can
 * share one, while the snapshot manager and RxPermissions are made on first request and then
 * reused.
 */
package com.belronor.android.weather.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.PhoneApplicationRootView;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.SnapshotManager;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.ui.fragment.FeedbackFragment;
import com.belronor.android.weather.ui.fragment.HomePhotoThemeFragment;
import com.belronor.android.weather.ui.fragment.OtherAlertTypeFragment;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.fragment.locationfragments.LocationMenuDialog;
import com.belronor.android.weather.ui.fragment.locationfragments.LocationNicknameFragment;
import com.belronor.android.weather.ui.fragment.locationfragments.LocationSearchFragment;
import com.belronor.android.weather.ui.fragment.locationfragments.ManageLocationsFragment;
import com.belronor.android.weather.ui.fragment.mapfragments.WSIMapAlertFragment;
import com.belronor.android.weather.ui.fragment.mapfragments.WSIMapPageFragment;
import com.belronor.mapsdk.map.WSIMapView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.EnumMap;
import java.util.Map;

/**
 * The app's one activity: it shows the root view of the app's theme and goes to the home page;
 * the navigator takes it from screen to screen.
 */
public class WSIMasterActivity extends AppCompatActivity implements WSIAppComponentsProvider, ApplicationRootViewHolder,
        IPermissionProvider, WSIMapViewHolder {
    private PhoneApplicationRootView rootView;
    private Navigator navigator;
    private RxPermissions rxPermissions;
    private SnapshotManager snapshotManager;
    /** The map view kept for each settings mode, for the screens that share it. */
    private final SparseArray<WSIMapView> keptMapViews = new SparseArray<>();

    /**
     * The screen of each destination that has one.
     */
    private static Map<DestinationEndPoint, Class<? extends Fragment>> screens() {
        // An EnumMap keyed by destination; INVALID, DAILY, HOURLY and HELP get no entry, and
        // OTHER_ALERT_TYPES_SETTINGS and SETTINGS_OTHER share one fragment class.
        Map<DestinationEndPoint, Class<? extends Fragment>> screens = new EnumMap<>(DestinationEndPoint.class);
        screens.put(DestinationEndPoint.HOME, HomePhotoThemeFragment.class);
        screens.put(DestinationEndPoint.MAP, WSIMapPageFragment.class);
        screens.put(DestinationEndPoint.ALERT_MAP, WSIMapAlertFragment.class);
        screens.put(DestinationEndPoint.LOCATION_SEARCH, LocationSearchFragment.class);
        screens.put(DestinationEndPoint.LOCATION_NICKNAME, LocationNicknameFragment.class);
        screens.put(DestinationEndPoint.LOCATIONS, ManageLocationsFragment.class);
        screens.put(DestinationEndPoint.OTHER_ALERT_TYPES_SETTINGS, OtherAlertTypeFragment.class);
        screens.put(DestinationEndPoint.SETTINGS_OTHER, OtherAlertTypeFragment.class);
        screens.put(DestinationEndPoint.FEEDBACK, FeedbackFragment.class);
        return screens;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = PhoneApplicationRootView.create(this, WSIApp.from(this), this);
        setContentView(rootView);
        final View locationBar = rootView.findViewById(R.id.location_bar);
        locationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] at = new int[2];
                locationBar.getLocationOnScreen(at);
                // Passes the bar's bottom edge in screen pixels, its top y plus its height; a bar
                // at y 75 that is 56 high gives 131.
                LocationMenuDialog.newInstance(at[1] + locationBar.getHeight())
                        .show(getSupportFragmentManager(), LocationMenuDialog.class.getSimpleName());
            }
        });
        // The navigator is made here, so getNavigator() and anything that calls it, such as
        // WSIMasterActivityDialogProvider.getInstance, returns null until onCreate has reached
        // this line.
        navigator = new Navigator(this, rootView, screens());
        navigator.registerNavigationListener(rootView);
        navigator.navigateTo(DestinationEndPoint.HOME, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, so back never leaves a screen while the
        // drawer covers it.
        if (rootView.getNavigationDrawerController().isDrawerOpen()) {
            rootView.getNavigationDrawerController().closeDrawer();
        } else if (!navigator.popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    public Navigator getNavigator() {
        return navigator;
    }

    @Override
    public WSIMapView addMapView(ViewGroup container, int settingsMode, boolean newMap) {
        // With newMap the kept view is ignored and a fresh one is made and never kept. Otherwise
        // the view kept for settingsMode is reused, or made and kept on first request. So two
        // screens asking for mode 0 without newMap get the same WSIMapView.
        WSIMapView mapView = newMap ? null : keptMapViews.get(settingsMode);
        if (mapView == null) {
            mapView = new WSIMapView(this, settingsMode);
            if (!newMap) {
                keptMapViews.put(settingsMode, mapView);
            }
        } else if (mapView.getParent() != null) {
            ((ViewGroup) mapView.getParent()).removeView(mapView);
        }
        container.addView(mapView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return mapView;
    }

    @Override
    public void removeMapView(ViewGroup container, int settingsMode, WSIMapView mapView, boolean newMap) {
        // Kept views are only detached so they can be added again; fresh ones (newMap) are not
        // kept anywhere and are destroyed here.
        container.removeView(mapView);
        if (newMap) {
            mapView.onDestroy();
        }
    }

    @Override
    public void handleGooglePlayServicesError(int errorCode) {
        ALog.e.tagMsg(this, "The map needs Google Play services: ", errorCode);
    }

    @Override
    public SnapshotManager getSnapshotManager() {
        // Made once on first request with this activity as its components provider, so its dialog
        // calls go through this activity's navigator.
        if (snapshotManager == null) {
            snapshotManager = new SnapshotManager(this, this);
        }
        return snapshotManager;
    }

    @Override
    public RxPermissions getRxPermission() {
        // Made once on first request and reused for every later permission request.
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        return rxPermissions;
    }

    @Override
    public PhoneApplicationRootView getRootView() {
        return rootView;
    }
}
