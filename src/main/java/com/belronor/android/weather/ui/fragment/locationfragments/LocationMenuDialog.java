/*
 * Dialog fragment showing the GPS row and the stored stationary locations through a
 * LocationMenuAdapter, pinned to the top of the screen at a vertical offset passed to newInstance.
 * onAttach takes the app, the settings, the navigator and the permission provider from the host
 * context, which must implement WSIAppComponentsProvider and IPermissionProvider. Tapping a stored
 * row makes it current and dismisses the dialog. Tapping the GPS row requests location
 * permissions, and either makes GPS current and dismisses, or shows an error dialog and stays
 * open. The add and edit buttons navigate elsewhere and dismiss, and a pending permission request
 * is disposed in onDestroy.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.cards.uihelpers.HorizontalDividerItemDecoration;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.RxPermissionUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocationMenuDialog extends DialogFragment
        implements ILocationClickListener {

    /**
     * Argument key for the vertical offset, written by newInstance and read in onCreate.
     */
    private static final String ARG_MARGIN_TOP = "arg_margin_top";

    /**
     * Window y offset in pixels from the top; stays 0 when no arguments were set.
     */
    private int                     marginTop;
    private WSIApp                  wsiApp;
    private IPermissionProvider     permissionProvider;
    private WSIAppComponentsProvider componentsProvider;
    private WSIAppLocationsSettings locationsSettings;
    /**
     * Subscription from onCurrentLocationClick, kept so onDestroy can dispose it; null until the
     * GPS row is first tapped.
     */
    @Nullable
    private Disposable              permissionRequest;

    private void finishWithOkResult() {
        dismiss();
    }

    /**
     * Index 0 holds null for the GPS row, which the adapter and onLocationClick both rely on; two
     * stationary locations A and B give [null, A, B].
     */
    private List<WSILocation> getLocationsList() {
        List<WSILocation> list = new ArrayList<>();
        list.add(0, null);
        list.addAll(locationsSettings.getStationaryLocations());
        return list;
    }

    private RxPermissions getRxPermission() {
        return permissionProvider.getRxPermission();
    }

    /**
     * The offset goes into the arguments so it survives the fragment being recreated, and the
     * style removes the dialog title.
     */
    public static LocationMenuDialog newInstance(int marginTop) {
        final Bundle args = new Bundle(1);
        args.putInt(ARG_MARGIN_TOP, marginTop);
        final LocationMenuDialog result = new LocationMenuDialog();
        result.setStyle(STYLE_NO_TITLE, R.style.LocationMenuDialogTheme);
        result.setArguments(args);
        return result;
    }

    /**
     * Opens location search with the nickname editor shown.
     */
    private void onAddLocation()
    {
        final Bundle data = new Bundle(1);
        data.putBoolean(AbstractLocationPinpointFragment.PARAM_SHOW_NICKNAME_EDITOR, true);
        componentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_SEARCH, data, Navigator.NavigationAction.OPEN_VIA_PAGE);
    }

    private void onCurrentLocationClick() {
        // Requests the location permissions. The result is handled on the main thread because it
        // shows dialogs and dismisses this one. It is disposed of when the dialog is destroyed.
        permissionRequest = getRxPermission()
                .request(RxPermissionUtils.LOCATION_PERMISSIONS)
                // short delay before acting on the permission result
                .delay(10, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(final @NonNull Boolean granted) throws Exception {

                        // Granted with GPS off shows one error dialog and denial shows another; in
                        // both cases the menu stays open and the current location is unchanged.
                        if (granted)
                        {
                            if (!LocationUtils.isGpsEnabled(wsiApp))
                            {
                                showErrorDialog(10036);
                            } else
                            {
                                setGPSLocationAsCurrent();
                                finishWithOkResult();
                            }
                        } else
                        {
                            showErrorDialog(10047);
                        }
                    }
                });
    }

    /**
     * Switching to GPS also logs the follow-me analytics event.
     */
    private void setGPSLocationAsCurrent() {
        locationsSettings.setGPSLocationAsCurrent();
        wsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.FOLLOW_ME_ENABLED, null);
    }

    private void showErrorDialog(int errorCode) {
        componentsProvider.getNavigator().showDialog(errorCode);
    }

    // -----------------------------------------------------------------------------------------------------------
    // Overridden methods of base class
    // -----------------------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The casts throw ClassCastException if the host does not implement both interfaces.
        wsiApp = WSIApp.from(context);
        componentsProvider = (WSIAppComponentsProvider) context;
        permissionProvider = (IPermissionProvider) context;
        locationsSettings = wsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null)
        {
            marginTop = args.getInt(ARG_MARGIN_TOP, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        final View fragmentRoot = inflater.inflate(R.layout.location_menu_layout, container, false);
        final Context context = inflater.getContext();
        final RecyclerView recyclerView = Ui.viewById(fragmentRoot, R.id.locations_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        final HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.configuration_screen_separator_color)
                .sizeResId(R.dimen.location_screen_location_items_separator_height)
                .marginResId(R.dimen.location_screen_location_items_margin_left, R.dimen.zero_size)
                .build();
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter shares locationsSettings, so its highlighting and save buttons follow the
        // same current-location state this dialog changes.
        final LocationMenuAdapter menuAdapter = new LocationMenuAdapter(locationsSettings, getLocationsList());
        menuAdapter.setLocationClickListener(this);
        recyclerView.setAdapter(menuAdapter);

        // TOP gravity with y set to marginTop places the dialog that many pixels below the top
        // edge, centred horizontally; with marginTop 120 its top sits 120 px down.
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams wLayoutParams = window.getAttributes();
        wLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wLayoutParams.y = marginTop;
        window.setAttributes(wLayoutParams);

        Ui.viewById(fragmentRoot, R.id.btn_add_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onAddLocation();
                finishWithOkResult();
            }
        });
        Ui.viewById(fragmentRoot, R.id.btn_edit_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                componentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATIONS, null, Navigator.NavigationAction.OPEN_VIA_PAGE);
                finishWithOkResult();
            }
        });
        return fragmentRoot;
    }

    // -----------------------------------------------------------------------------------------------------------
    // interface ILocationClickListener
    // -----------------------------------------------------------------------------------------------------------

    @Override
    public void onLocationClick(int position, final WSILocation location) {
        // Only the null entry at position 0, the GPS row, starts the permission flow; every other
        // tap makes that stored location current.
        if (location == null && position == 0)
        {
            onCurrentLocationClick();
        } else
        {
            locationsSettings.setStationaryLocationAsCurrent(location);
            finishWithOkResult();
        }
    }

    @Override
    public void onDestroy() {
        // Disposing keeps a late permission result from showing dialogs or dismissing after the
        // fragment is destroyed.
        if (permissionRequest != null) {
            permissionRequest.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims the content behind the dialog to 20 percent.
        windowParams.dimAmount = 0.2f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }

}
