/*
 * Shows a map centered on a location passed in the fragment arguments, looks up the place wherever
 * the user leaves the map camera, and lets the user edit a nickname before the location is written
 * into location settings. initializeContent reads the arguments, and onStart fills the text fields
 * and then attaches the map through the host's map holder. The map-ready and camera-idle callbacks
 * then start a background lookup that replaces mPinPointedLocation. handleFragmentStateIfNeeded
 * checks the alias against stored locations and saves it, and popInternalBackStack writes the
 * result flags into the back-stack arguments. mStarted keeps map attach and detach paired across
 * onStart and onStop.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.PreciseLocation;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.mapsdk.map.OnWSIMapCameraIdleListener;
import com.belronor.mapsdk.map.OnWSIMapViewReadyCallback;
import com.belronor.mapsdk.map.WSIMapType;
import com.belronor.mapsdk.map.WSIMapView;
import com.belronor.mapsdk.util.WLatLng;
import com.belronor.wxlib.exception.ConnectionException;
import com.belronor.wxlib.exception.GooglePlayServicesNotAvailableException;
import com.belronor.wxlib.exception.XmlParseException;

import java.util.List;
import java.util.Set;

public abstract class AbstractLocationPinpointFragment extends WSIAppFragment
        implements OnWSIMapCameraIdleListener, OnWSIMapViewReadyCallback {

    /**
     * Result code that popInternalBackStack puts under ACTIVITY_RESULT_KEY when the location is to
     * be saved.
     */
    static final int ACTIVITY_RESULT_OK = 1002;
    static final String ACTIVITY_RESULT_KEY = "screen_result";
    static final String ACTION_DONE = "action_done";
    /**
     * Key of the WSILocation parcelable: read in initializeContent, rewritten by updateLocation
     * and returned by popInternalBackStack.
     */
    static final String LOCATION_KEY = "location_key";
    static final String PARAM_SHOW_NICKNAME_EDITOR = "param_show_nickname_editor";
    static final String PARAM_ADD_RECENT_LOCATIONS = "param_add_recent_locations";
    static final String LOCATION_SET_AS_HOME_ARG = "location_set_as_home_key";
    static final String LOCATION_SET_AS_CURRENT_ARG = "location_set_as_current_key";
    static final String NEW_LOCATION_ARG = "new_location_key";

    /**
     * Zoom applied every time moveMapCameraPosition moves the camera.
     */
    private static final int MAP_ZOOM_STREET_LEVEL = 14;

    /**
     * Passed to both addMapView and removeMapView so the attach and detach calls match.
     */
    private static final boolean NEW_MAP = true;

    /**
     * onCameraIdle ignores a camera target at 0,0 once a position is known.
     */
    private static final WLatLng MAP_ZERO_POINT = new WLatLng(0, 0);
    private static final WSIMapType PINPOINT_MAP_TYPE = WSIMapType.NORMAL;

    private ViewGroup mMapViewContainer;
    private WSIMapView mWSIMapView;

    boolean mIsNewLocation;
    private boolean mIsNeedSetLocationAsHome;
    private boolean mIsNeedSetLocationAsCurrent;
    /**
     * Result of the latest finished background lookup, or null before one finishes and after
     * closing; when set, updateLocation replaces mLocation with it.
     */
    PreciseLocation mPinPointedLocation;
    private AsyncTask<Void, Void, PreciseLocation> mFindLocationAsync;
    /**
     * Volatile because it is written on the UI thread and read by the lookup's background thread.
     */
    private volatile WLatLng mLastDraggedPosition;

    WSILocation mLocation;
    private EditLocationFieldController mEditLocationControl;
    TextView mStartLocationTv;

    /**
     * Alias shown when the screen started; the trimmed field text is compared against it to decide
     * whether the user renamed the location.
     */
    private String mInitialAliasString = null;
    private WSIMapViewHolder mMapViewHolder;

    /**
     * Makes doStartFragment and doStopFragment run once per start/stop pair.
     */
    private boolean mStarted;
    WSIAppLocationsSettings mLocationSettings;
    /**
     * Set from mIsNewLocation in handleFragmentStateIfNeeded and cleared by the duplication dialog
     * or on closing; popInternalBackStack writes a result only while it is true.
     */
    private boolean mIsNeedSaveLocation;

    /**
     * handleFragmentStateIfNeeded saves only while this is true and resets it, so a second call
     * saves nothing.
     */
    boolean mFragmentStatePreservingNeeded;
    boolean addRecentLocations;

    /**
     * Builds the non-cancelable alias-duplication warning; both OK and back clear
     * mIsNeedSaveLocation, so popInternalBackStack reports no save after the warning.
     */
    private DialogFragmentBuilder createLocationAliasDuplicationDialogBuilder() {
        AlertDialogFragmentBuilder builder = DialogBuildersFactory
                .createAlertDialogFragmentBuilder(getActivity(), mComponentsProvider.getNavigator(),
                        10037);
        builder.setMinSize(
                mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_width),
                mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_height));
        builder.setMessage(R.string.location_adjustment_alias_duplication_warning_text);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, view -> mIsNeedSaveLocation = false);
        builder.setBackButtonListener(() -> {
            mIsNeedSaveLocation = false;
            return false;
        });
        return builder;
    }

    /**
     * Attaches the map only when this screen is the current destination or the current destination
     * is not one of the theme's map destinations. The host context must implement WSIMapViewHolder
     * for the cast below to succeed.
     */
    private void doStartFragment() {

        Set<DestinationEndPoint> endPointsWithMap = mWsiApp.getSettingsManager()
                .getSettings(WSIAppUiSettings.class).getUITheme().getDestinationsWithMap();

        final DestinationEndPoint currentDestinationEndPoint =
                mComponentsProvider.getNavigator().getCurrentDestination();

        if (currentDestinationEndPoint == getScreenId()
                || !endPointsWithMap.contains(currentDestinationEndPoint)) {

            mFragmentView.setVisibility(View.VISIBLE);

            mMapViewHolder = (WSIMapViewHolder) getContext();

            try {
                mWSIMapView = mMapViewHolder.addMapView(mMapViewContainer,
                        2, NEW_MAP);

                // The camera is moved right away, and again in onMapReady once the map reports
                // ready.
                mWSIMapView.setController(new WSIMapView.WSIMapViewController());
                mWSIMapView.setOnMapReadyCallback(this);
                mWSIMapView.setDelegate(null);

                moveMapCameraPosition(mLocation);

            } catch (GooglePlayServicesNotAvailableException e) {
                // After a Play Services failure the holder is given the error code and mWSIMapView
                // stays null, so doStopFragment and onMapReady skip the map.
                ALog.e.tagMsg(this, "initMap :: Google Play Services error", e);
                mMapViewHolder.handleGooglePlayServicesError(e.errorCode);
                mWSIMapView = null;
            }
        }
    }

    /**
     * Undoes doStartFragment: removes the map with the same container, index and flag, then
     * cancels any pending lookup; onStart seeds mLastDraggedPosition again from mLocation.
     */
    private void doStopFragment() {

        // free resources
        if (mWSIMapView != null) {
            mMapViewHolder.removeMapView(mMapViewContainer, 2,
                    mWSIMapView, NEW_MAP);
            mWSIMapView = null;
        }

        mMapViewHolder = null;

        if (mFindLocationAsync != null) {
            mFindLocationAsync.cancel(true);
        }

        mLastDraggedPosition = null;
    }

    private void findLocationAsync() {

        /*
         * try here 2 times, waiting between attempts, in case the first attempt
         * does not get location data
         */
        if (mFindLocationAsync != null) {
            // Cancelling the previous task means only the newest camera position can update the
            // text.
            mFindLocationAsync.cancel(true);
            ALog.d.tagMsg(this, "findLocationAsync cancel previous");
        }
        mFindLocationAsync = new AsyncTask<Void, Void, PreciseLocation>() {

            private static final int FIND_LOCATION_ATTEMPTS = 2;
            private static final int TIMEOUT_FOR_NEXT_ATTEMPT = 200;// ms
            private int mCounter;

            @Override
            protected PreciseLocation doInBackground(Void... params) {
                ALog.d.tagMsg(this, "findLocationAsync start...");
                // Up to two attempts while not cancelled. getImprovedLocation returns false only
                // when no dragged position is set; exceptions from the lookup are logged and
                // retried. The 200 ms sleep also follows the last attempt, so two failures take
                // about 400 ms plus call time before null is returned.
                for (mCounter = 0; (!isCancelled()) && mCounter < FIND_LOCATION_ATTEMPTS; mCounter++) {
                    try {
                        if (getImprovedLocation()) {
                            return mPinPointedLocation;
                        }
                    } catch (Exception exception) {
                        ALog.e.tagMsg(this, exception);
                    }

                    try {
                        Thread.sleep(TIMEOUT_FOR_NEXT_ATTEMPT);
                    } catch (InterruptedException exception) {
                        // cancel(true) interrupts the sleep, which ends the loop at once.
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(final PreciseLocation result) {
                // Results of a cancelled task are dropped so a superseded lookup cannot overwrite
                // the text.
                if (result != null && !isCancelled()) {
                    // If the field still holds the initial alias (untrimmed comparison), the
                    // rename baseline becomes the pinpointed short description, and the untouched
                    // field text is compared against that value at save time.
                    if (mPinPointedLocation != null && mEditLocationControl.getText().equals(
                            mInitialAliasString)) {
                        mInitialAliasString = mPinPointedLocation.getShortDescription();
                    }
                    mStartLocationTv.setText(result.getLongDescription(false));
                    ALog.d.tagMsg(this, "findLocationAsync onPostExecute ",
                            result.getLongDescription(false));
                    // Debug builds append the raw address on a new line when it is not empty.
                    if (AppConfigInfo.DEBUG) {
                        mStartLocationTv.setText(mStartLocationTv.getText().toString() +
                                (TextUtils.isEmpty(result.getAddress()) ? "" : "\n" + result.getAddress()));
                    }
                }
            }
        };
        mFindLocationAsync.execute();
    }

    /**
     * Tries to obtain details about improved location.
     *
     * @return true if obtained, false if there is no dragged position
     * @throws com.belronor.wxlib.exception.ConnectionException
     * @throws com.belronor.wxlib.exception.XmlParseException
     */
    private boolean getImprovedLocation() throws ConnectionException, XmlParseException {
        // Runs on the background thread and writes mPinPointedLocation from there. It combines a
        // geocoder address with a coordinate search: the first search hit is enriched with the
        // address; otherwise a valid geocoder address becomes the base; otherwise the base is
        // null.
        boolean ret = false;
        if (mLastDraggedPosition != null) {
                ALog.d.tagMsg(this, "mLastDraggedPosition=", mLastDraggedPosition);
            double pinpointLatitude = mLastDraggedPosition.latitude;
            double pinpointLongitude = mLastDraggedPosition.longitude;

            Address address = LocationUtils.getGeocoderAddress(mWsiApp, pinpointLatitude, pinpointLongitude);

            List<WSILocation> locations =
                    mWsiApp.getLocationSearchProvider().searchLocationByCoordinates(pinpointLatitude,
                            pinpointLongitude);

            WSILocation pioLocation = null;

            if (locations != null && !locations.isEmpty()) {
                pioLocation = locations.get(0);
                pioLocation.improveLocationAddress(address);
            } else {
                if (WSILocation.isValid(address)) {
                    pioLocation = new PreciseLocation(address);
                }
            }

            // The result always keeps the exact dragged coordinates, even when pioLocation is null
            // because neither source found anything.
            mPinPointedLocation = new PreciseLocation(pioLocation, pinpointLatitude,
                    pinpointLongitude);

            ALog.d.tagMsg(this, "getImprovedLocation=", mPinPointedLocation.getLongDescription(false));

            // Carries the default-location flag over from the location being edited.
            mPinPointedLocation.setDefaultLocation(mLocation.isDefaultLocation());
            ret = true;
        }
        return ret;
    }

    /**
     * Does nothing for a null location or when no map is attached. Setting mLastDraggedPosition
     * before the move lets onCameraIdle recognize this programmatic move and skip a lookup when
     * the idle target equals it.
     */
    private void moveMapCameraPosition(WSILocation locationToPinpoint) {
        if (locationToPinpoint != null) {
            ALog.d.tagMsg(this, "moveMapCameraPosition ", locationToPinpoint);
            if (mWSIMapView != null) {
                mLastDraggedPosition = locationToPinpoint.getGeoPoint();
                mWSIMapView.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
                        mLastDraggedPosition.toMapLL(),
                        MAP_ZOOM_STREET_LEVEL));
            }
        }
    }

    private void prepareFragmentForClosing() {
        // Clears the save flag and the pinpoint so neither is reported or reused after leaving.
        mIsNeedSaveLocation = false;
        UIUtils.hideSoftKeyboard(mFragmentView);
        mPinPointedLocation = null;
    }

    private void setLocationsAsPinpointed(final WSILocation locationToPinpoint) {
        // Writes the pinpointed mark only when the location does not already have it.
        if (!LocationUtils.isLocationPinpointed(getActivity(), locationToPinpoint)) {
            LocationUtils.setLocationAsPinPointed(getActivity(), locationToPinpoint);
        }
    }

    /**
     * Check if this instance of location could be added to location list in fact
     * <p/>
     * using alias as key
     *
     * @param location                   instance to check
     * @param newAlias                   text that has been edited just now
     * @param isLocationAliasHasBeenRenamed indicator if alias has been renamed
     * @return true if dialog with warning must be shown
     */
    private boolean shouldShowDuplicateLocationsDialog(final WSILocation location,
            final String newAlias, boolean isLocationAliasHasBeenRenamed) {

        // An empty alias falls back to the displayed long description, and the comparison ignores
        // case. Example: new location, alias "paris", stored short description "Paris" gives true.
        // A renamed existing location enters the loop but never returns true, because the return
        // also needs mIsNewLocation.
        if (mIsNewLocation || isLocationAliasHasBeenRenamed) {
            String alias = TextUtils.isEmpty(newAlias) ? mStartLocationTv.getText().toString() : newAlias;
            for (WSILocation existedLocation : mLocationSettings.getStationaryLocations()) {
                if (alias.equalsIgnoreCase(existedLocation.getShortDescription())) {
                    if (mIsNewLocation) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void showDuplicateLocationsDialog() {
        // Same dialog id as the builder registered in initDialogBuilders.
        mComponentsProvider.getNavigator().showDialog(10037);
    }

    @Override
    protected int getLayout() {
        return R.layout.location_nickname_view;
    }

    @Override
    public boolean hasInternalBackStack() {
        return true;
    }

    @Override
    protected void initDialogBuilders() {
        // Registers the shared dialog builders for this screen, then the duplication warning under
        // the id that showDuplicateLocationsDialog opens.
        WSIMasterActivityDialogProvider
                .getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());

        mComponentsProvider.getNavigator().addDialogBuilder(
                createLocationAliasDuplicationDialogBuilder(),
                10037, getScreenId());
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View rootView) {
        super.initializeContent(inflater, rootView);
        // pan the window so the focused field stays visible above the keyboard
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mLocationSettings = mWsiApp.getSettingsManager().getSettings(
                WSIAppLocationsSettings.class);

        mMapViewContainer = Ui.viewById(rootView, R.id.location_nickname_map_holder);
        mStartLocationTv = Ui.viewById(rootView, R.id.location_nickname_city);
        mEditLocationControl =
                new EditLocationFieldController(Ui.viewById(rootView, R.id.location_nickname_holder));

        // Without arguments the screen pops itself before reading any key; mLocation stays null,
        // so onStart leaves the fields empty.
        if (getArguments() == null) {
            mComponentsProvider.getNavigator().popBackStack();
            return;
        }
        mLocation = getArguments().getParcelable(LOCATION_KEY);
        ALog.d.tagMsg(this, "initializeContent:: location = ",
                mLocation == null ? null : mLocation.getLongDescription(false));
        mIsNewLocation = getArguments().getBoolean(NEW_LOCATION_ARG, false);
        mIsNeedSetLocationAsHome = getArguments().getBoolean(LOCATION_SET_AS_HOME_ARG, false);
        mIsNeedSetLocationAsCurrent = getArguments().getBoolean(LOCATION_SET_AS_CURRENT_ARG, false);

        // The nickname editor is shown unless the argument says otherwise.
        boolean isNicknameEditorVisible = getArguments().getBoolean(PARAM_SHOW_NICKNAME_EDITOR, true);
        addRecentLocations = getArguments().getBoolean(PARAM_ADD_RECENT_LOCATIONS, false);

        mEditLocationControl.changeVisibility(isNicknameEditorVisible);
        TextView locationTitle = Ui.viewById(rootView, R.id.locations_title);

        if (locationTitle != null) {
            locationTitle.setText(mIsNewLocation ? R.string.locations_pinpoint_this_title : R.string.location_presentation_title);
        }

        // A missing location also pops the screen, but only after the views and flags are set up.
        if (mLocation == null) {
            mComponentsProvider.getNavigator().popBackStack();
        }
    }

    @Override
    public void onCameraIdle() {
        // Ignores idle events at 0,0 or at the last known position, so programmatic moves and
        // repeated idles start no lookup. When no position is set, as after doStopFragment, any
        // target is accepted. Anything else becomes the new dragged position and starts a lookup.
        CameraPosition cam = mWSIMapView.getWSIMap().getCameraPosition();

        ALog.d.tagMsg(this, "onCameraIdle last= ", mLastDraggedPosition, " new=", cam.target);

        if (mLastDraggedPosition != null) {
            if (cam.target.equals(MAP_ZERO_POINT.toMapLL())
                    || mLastDraggedPosition.equals(LocationUtils.newLatLng(cam.target))) {
                return;
            }
        }

        mLastDraggedPosition = LocationUtils.newLatLng(cam.target);
        findLocationAsync();
    }

    @Override
    public void onDetach() {
        // Cancels the lookup before detaching so its onPostExecute drops the result.
        if (mFindLocationAsync != null) {
            mFindLocationAsync.cancel(true);
        }
        super.onDetach();
    }

    @Override
    public void onMapReady(WSIMapView mapView) {
        // Runs only when the map exists and reports ready: clears raster and overlay layers, sets
        // the normal map type, registers the idle listener and moves the camera to mLocation.
        if (mWSIMapView != null && mWSIMapView.getWSIMap() != null && mWSIMapView.isReady()) {
            mWSIMapView.getWSIMap().clearRasterLayers();
            mWSIMapView.getWSIMap().clearOverlayLayers();
            mWSIMapView.getWSIMap().setMapType(PINPOINT_MAP_TYPE);
            ALog.d.tagMsg(this, "startMap location:", mLocation);
            mWSIMapView.getWSIMap().setOnCameraIdleListener(this);
            moveMapCameraPosition(mLocation);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Seeds the dragged position and fields before the map starts, so the first camera-idle
        // check has a baseline. With no stored alias the baseline is the short description but the
        // field is left empty.
        if (mLocation != null) {
            mLastDraggedPosition = mLocation.getGeoPoint();
            if (TextUtils.isEmpty(mLocation.getLocationId().getAlias())) {
                mInitialAliasString = mLocation.getShortDescription();
                mEditLocationControl.setText("");
            } else {
                mInitialAliasString = mLocation.getLocationId().getAlias();
                mEditLocationControl.setText(mInitialAliasString);
            }
            mStartLocationTv.setText(mLocation.getLongDescription(false));
            ALog.d.tagMsg(this, "onStart:: location = ", mLocation.getLongDescription(false),
                    " mLastDraggedPosition ",
                    mLastDraggedPosition);
        }

        // Starts the map only after the fields are filled.
        startFragmentIfNecessary();
    }

    @Override
    public void onStop() {
        stopFragmentIfNecessary();
        super.onStop();
    }

    @Override
    public boolean popInternalBackStack(Bundle arguments) {
        // Writes the result code, the home/current flags and the final location only when a save
        // is flagged and arguments exist. It always clears state and returns false.
        if (mIsNeedSaveLocation && arguments != null) {
            arguments.putInt(ACTIVITY_RESULT_KEY, ACTIVITY_RESULT_OK);
            arguments.putBoolean(LOCATION_SET_AS_HOME_ARG, mIsNeedSetLocationAsHome);
            arguments.putBoolean(LOCATION_SET_AS_CURRENT_ARG, mIsNeedSetLocationAsCurrent);
            arguments.putParcelable(LOCATION_KEY, mLocation);
        }
        prepareFragmentForClosing();
        return false;
    }

    private void startFragmentIfNecessary() {
        if (!mStarted) {
            doStartFragment();
            mStarted = true;
        }
    }

    private void stopFragmentIfNecessary() {
        if (mStarted) {
            doStopFragment();
            mStarted = false;
        }
    }

    /**
     * With a pinpoint, the alias goes onto it, settings replace mLocation with it, and mLocation
     * and the argument are switched to it. Without one, settings change only when the alias is
     * non-null and differs from the stored alias. The resulting location is marked pinpointed
     * either way.
     */
    private void updateLocation(String newLocationAlias) {
        if (mPinPointedLocation != null) {
            mPinPointedLocation.setAlias(newLocationAlias);
            //new location was originally detected from mLocation
            mLocationSettings.updateLocation(mLocation, mPinPointedLocation);
            //that's why we transfer all info except alias from pinpoint loc
            mLocation = mPinPointedLocation;
            getArguments().putParcelable(LOCATION_KEY, mLocation);
        } else {
            if (newLocationAlias != null && !newLocationAlias.equals(
                    mLocation.getLocationId().getAlias())) {
                mLocationSettings.updateLocation(mLocation, newLocationAlias, mIsNewLocation);
            }
        }
        setLocationsAsPinpointed(mLocation);
    }

    boolean handleFragmentStateIfNeeded() {
        // Returns false only when the duplication warning is shown. Example: existing location
        // with stored alias "Home" and field "Home " gives "Home" after trimming; it equals the
        // baseline, so it counts as not renamed, the stored alias is kept and updateLocation runs.
        mIsNeedSaveLocation = mIsNewLocation;

        if (mFragmentStatePreservingNeeded) {
            mFragmentStatePreservingNeeded = false;
            String newLocationAlias = mEditLocationControl.getText().trim();
            boolean isLocationAliasHasBeenRenamed = !newLocationAlias.equals(mInitialAliasString);

            if (shouldShowDuplicateLocationsDialog(mLocation, newLocationAlias,
                    isLocationAliasHasBeenRenamed)) {
                showDuplicateLocationsDialog();
                return false;
            }
            if (isLocationAliasHasBeenRenamed) {
                mInitialAliasString = newLocationAlias;
            } else {
                // An unchanged field keeps the stored alias, which may be null or empty.
                newLocationAlias = mLocation.getLocationId().getAlias();
            }
            updateLocation(newLocationAlias);

            // New locations are added to the stationary list after the update, so the pinpointed
            // location is the one stored.
            if (mIsNewLocation) {
                mLocationSettings.addStationaryLocation(mLocation);
            }
        }
        return true;
    }

    /**
     * Wraps the nickname field so it can be shown or hidden and read or written as plain text.
     */
    private static class EditLocationFieldController {

        private final EditText mEditText;

        EditLocationFieldController(View rootView) {
            mEditText = Ui.viewById(rootView, R.id.location_nickname_edit_field);
        }

        void changeVisibility(boolean visible) {
            mEditText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        String getText() {
            return mEditText.getText().toString();
        }

        void setText(String text) {
            mEditText.setText(text);
        }
    }

}
