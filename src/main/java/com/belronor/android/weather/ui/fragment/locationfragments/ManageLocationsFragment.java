/*
 * Lists the GPS slot and the saved stationary locations in a RecyclerView whose rows can be
 * dragged, deleted, opened or switched on as alert locations. onAttach reads the location and
 * push-alert settings and registers this fragment for GPS state callbacks; onDetach removes that
 * registration. initializeContent reads mPushAlertsSettings and mLocationsSettings, so it depends
 * on onAttach having run first. The adapter calls back through the controller and click-listener
 * interfaces, and each callback becomes either a settings change or a move to the search, settings
 * or nickname screen. GPS callbacks and permission results redraw the whole list with
 * notifyDataSetChanged.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.location.GPSLocationStateListener;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.RxPermissionUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.weather.ui.adapter.locationsearch.LocationItemDecoration;
import com.belronor.android.weather.ui.adapter.locationsettings.ItemDragHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the adapter's controller, its row click listener and a GPS state listener, so one
 * instance is passed to the adapter twice and to the settings once.
 */
public class ManageLocationsFragment extends WSIAppFragment 
    implements ManageLocationsAdapter.ManageLocationController, ILocationClickListener, GPSLocationStateListener {

        /**
         * Set in onAttach and used by nearly every callback, so those callbacks assume the
         * fragment is attached.
         */
        private WSIAppLocationsSettings mLocationsSettings;
        /**
         * Also set in onAttach; initializeContent reads it to pick the divider padding.
         */
        private WSIAppPushAlertsSettings mPushAlertsSettings;
        /**
         * Stays null until initializeContent runs, which is why the GPS callbacks check it before
         * refreshing.
         */
        private ManageLocationsAdapter manageLocationsAdapter;
        
        @Override
        protected DestinationEndPoint getScreenId() {
            return DestinationEndPoint.LOCATIONS;
        }

        @Override
        protected int getLayout() {
            return R.layout.manage_locations_fragment;
        }

        @Override
        public boolean hasInternalBackStack() {
            return false;
        }

        /**
         * Reports the pop as handled whatever closeParams holds.
         */
        @Override
        public boolean popInternalBackStack(Bundle closeParams) {
            return true;
        }

        @Override
        protected void initDialogBuilders() {
            // NOTE: init some screen specific dialogs
            WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                    .initDialogFragmentBuilders(getScreenId());
            // Registers the cannot-delete dialog under id 10044 for this screen; the builder below
            // is created with the same id, so both must change together.
            mComponentsProvider.getNavigator().addDialogBuilder(
                    createLocationCannotBeDeletedDialogBuilder(),
                    10044, getScreenId());

        }

        @Override
        protected void initializeContent(LayoutInflater inflater, View rootView) {
            super.initializeContent(inflater, rootView);

            // Consume all touches so they don't reach the views underneath
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });



            TextView title = Ui.viewById(rootView, R.id.configuration_screen_header_title);
            title.setText(getResources().getString(R.string.locations_edit_title));

            // Sets the visibility of the notifications-off notice before the list is built; the
            // notice is not updated again while the screen stays open.
            initAlertOffText(rootView);

            final Button btnAdd = Ui.viewById(rootView, R.id.btn_add_location);


            // One listener is shared by the button, its container and the icon, so a tap on any of
            // the three opens location search.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_SEARCH,
                            null, Navigator.NavigationAction.OPEN_VIA_PAGE);
                }
            };

            btnAdd.setOnClickListener(onClickListener);

            View addLocationContainer = Ui.viewById(rootView, R.id.btn_add_location_conteiner);
            addLocationContainer.setOnClickListener(onClickListener);

            ImageView imgAdd = Ui.viewById(rootView, R.id.image_add_location);
            imgAdd.setOnClickListener(onClickListener);

            // Done closes the screen by popping the back stack, and the close button is hidden
            // with INVISIBLE, which keeps its space in the header.
            View doneButton = Ui.viewById(rootView, R.id.configuration_screen_header_done_btn);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            View closeButton = Ui.viewById(rootView, R.id.configuration_screen_header_close_button);
            closeButton.setVisibility(View.INVISIBLE);

            RecyclerView recyclerView = Ui.viewById(rootView, R.id.locations_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            final Drawable divider = ContextCompat.getDrawable(getContext(),
                    R.drawable.search_item_decoration);

            // The divider is inset only when the alert toggle column can appear, that is when some
            // push alert type is supported; otherwise the padding is 0.
            final float providerLogoLeftPadding;
            if (mPushAlertsSettings.isAnyPushAlertsTypeSupported()) {
                providerLogoLeftPadding = getResources().
                        getDimensionPixelSize(R.dimen.location_screen_divider_padding_left);
            } else {
                providerLogoLeftPadding = 0.0f;
            }
            recyclerView
                    .addItemDecoration(new LocationItemDecoration(divider, providerLogoLeftPadding));
            // The adapter receives the list from getLocationsList, so its row positions are offset
            // by one from the stationary locations in settings.
            manageLocationsAdapter = new ManageLocationsAdapter
                (mLocationsSettings, mPushAlertsSettings, getLocationsList(), this);
            manageLocationsAdapter.setLocationClickListener(this);
            recyclerView.setAdapter(manageLocationsAdapter);
            // Wrapping the adapter in ItemDragHelper and attaching it to the RecyclerView makes
            // rows draggable; the drag logic lives in ItemDragHelper.
            new ItemTouchHelper(new ItemDragHelper(manageLocationsAdapter)).attachToRecyclerView(recyclerView);
        }

        /**
         * Builds a new list on each call. With two stored locations A and B, the result is [null,
         * A, B] with size 3, so the location at settings index i sits at list position i + 1.
         */
        private List<WSILocation> getLocationsList(){
            List<WSILocation> locations = new ArrayList<>();
            // Position 0 is reserved for the GPS location
            locations.add(0, null);
            locations.addAll(mLocationsSettings.getStationaryLocations());

            return locations;
        }

        private void initAlertOffText(View rootView) {
            View.OnClickListener onOpenSettingListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.SETTINGS_OTHER,
                            null, Navigator.NavigationAction.OPEN_VIA_PAGE);
                }
            };
            // The final modifier is not needed by the code below, because both views are used only
            // in this method.
            TextView alertOffText = Ui.viewById(rootView, R.id.alert_weather_notifications_off);
            final TextView alertOffDesc = Ui.viewById(rootView, R.id.alert_weather_notifications_off_desc);

            alertOffText.setOnClickListener(onOpenSettingListener);
            alertOffDesc.setOnClickListener(onOpenSettingListener);

            String subStringToHighlight = getResources().getString
                    (R.string.weather_notifications_sub_string_to_highlight);
            // Colors part of the description string before the visibility is chosen, so the notice
            // already carries its span if it is shown.
            doColorSpanForSubString(subStringToHighlight, alertOffDesc);

            // The notice appears only when at least one alert type is supported and none is
            // enabled. When some type is enabled, or none is supported, both views are hidden.
            if(isAlertsAvailable()){
                alertOffText.setVisibility(isAlertsOn()? View.GONE : View.VISIBLE);
                alertOffDesc.setVisibility(isAlertsOn()? View.GONE : View.VISIBLE);
            }else{
                alertOffText.setVisibility(View.GONE);
                alertOffDesc.setVisibility(View.GONE);
            }
        }

        /**
         * Reads the push-alert settings again from the settings manager instead of using
         * mPushAlertsSettings. It returns true as soon as any of the five listed types is
         * supported.
         */
        private boolean isAlertsAvailable() {
            WSIAppPushAlertsSettings pushAlerstSettings = mWsiApp.getSettingsManager()
                    .getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings();
            return     pushAlerstSettings.isPushAlertsTypeSupported(PushNotificationType.GCM_SPATIAL)
                    || pushAlerstSettings.isPushAlertsTypeSupported(PushNotificationType.WATCH_WARNINGS)
                    || pushAlerstSettings.isPushAlertsTypeSupported(PushNotificationType.LIGHTNING)
                    || pushAlerstSettings.isPushAlertsTypeSupported(PushNotificationType.PRECIPITATION)
                    || pushAlerstSettings.isPushAlertsTypeSupported(PushNotificationType.ADHOC);
        }

        private void doColorSpanForSubString(String subString, TextView alertOffDesc) {
            String alertOffDescString = getResources().getString(R.string.weather_notifications_are_off_description);
            // lastIndexOf picks the final occurrence. For the description "abc xyz abc" and the
            // substring "abc", the start is 8 and the span covers 8 to 11. When the substring is
            // missing, the view keeps whatever text the layout gave it.
            int subStringStart = alertOffDescString.lastIndexOf(subString);
            if (subStringStart != -1){
                Spannable spannable = new SpannableString(alertOffDescString);
                // A flags value of 0 passes no explicit span mode.
                spannable.setSpan
                        (new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.blue_box_color))
                                , subStringStart, subStringStart + subString.length()
                                , 0);
                alertOffDesc.setText(spannable);
            }
        }

        /**
         * Popping with null passes no close parameters back to the previous screen.
         */
        private void finish() {
            mComponentsProvider.getNavigator().popBackStack(null);
        }


        /**
         * Returns true as soon as any of the five types is enabled. The adapter can call this
         * through the controller interface, and initAlertOffText uses it here too.
         */
        @Override
        public boolean isAlertsOn() {
            WSIAppPushAlertsSettings pushAlerstSettings = mWsiApp.getSettingsManager()
                    .getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings();
            return    pushAlerstSettings.isPushAlertsTypeEnabled(PushNotificationType.GCM_SPATIAL)
                    || pushAlerstSettings.isPushAlertsTypeEnabled(PushNotificationType.WATCH_WARNINGS)
                    || pushAlerstSettings.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING)
                    || pushAlerstSettings.isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION)
                    || pushAlerstSettings.isPushAlertsTypeEnabled(PushNotificationType.ADHOC);
        }

        /**
         * Checks run in a fixed order. If no alert type is enabled, it opens settings and returns
         * false without changing anything. Position 0 is the GPS row, so its flag is set to wasOn
         * and false is returned. Otherwise wasOn true adds the location and returns what
         * addAlertLocation reports, while false deletes it and always returns true.
         */
        @Override
        public boolean onAlertLocationToggle(int position, WSILocation wsiLocation,
            boolean wasOn) {
            if(!isAlertsOn()){
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.SETTINGS_OTHER,
                        null, Navigator.NavigationAction.OPEN_VIA_PAGE);
                return false;
            }

            if(position == 0){
                mLocationsSettings.setGPSLocationAsAlert(wasOn);
                return false;
            }

            boolean result;
            if (wasOn) {
                result = mLocationsSettings.addAlertLocation(wsiLocation);
            } else {
                mLocationsSettings.deleteAlertLocation(wsiLocation);
                result = true;
            }
            return result;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The listener is registered here, before initializeContent creates the adapter, so
            // GPS callbacks can arrive while manageLocationsAdapter is still null.
            mLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
            mLocationsSettings.registerGPSLocationStateListener(this, false);
            mPushAlertsSettings = mWsiApp.getSettingsManager()
                    .getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings();
        }

        /**
         * Passes the result of deleteStationaryLocation straight back to the adapter and does
         * nothing else here.
         */
        @Override
        public boolean onDeleteLocation(WSILocation wsiLocation) {
            return mLocationsSettings.deleteStationaryLocation(wsiLocation);
        }

        /**
         * Builds a cancelable alert with a title, a message and an OK button with no listener,
         * shown later under id 10044.
         */
        private DialogFragmentBuilder createLocationCannotBeDeletedDialogBuilder() {
            final AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
                    getActivity(), mComponentsProvider.getNavigator(),
                    10044);

            String message = getResources().getString(R.string.locations_unable_to_delete_message);

            builder.setTitle(R.string.locations_unable_to_delete_title);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.button_ok, null);
            return builder;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Pairs with the registration in onAttach, so the fragment gets no GPS callbacks once
            // it is detached.
            mLocationsSettings.unregisterGPSLocationStateListener(this);
        }

        /**
         * Asks for location permissions and waits 10 ms. The delay moves the result off the main
         * thread, which is why observeOn switches back before any UI work.
         */
        @Override
        public void onFollowMeClick() {
            getRxPermission()
                    .request(RxPermissionUtils.LOCATION_PERMISSIONS)
                    .delay(10, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean granted) throws Exception {
                            if (granted) {
                                // When GPS is off, it shows dialog 10036 and redraws the list from
                                // settings without setting anything. When permission is denied, it
                                // shows dialog 10047 and also redraws.
                                if(!LocationUtils.isGpsEnabled(mWsiApp)){
                                    showErrorDialog(10036);
                                    manageLocationsAdapter.notifyDataSetChanged();
                                    return;
                                }
                                // Skips the change when GPS is already current, so the analytics
                                // event below fires only on a real switch.
                                if(!mLocationsSettings.isGPSLocationSetAsCurrent()){
                                    setGPSLocationAsCurrent();
                                }
                            } else {
                                showErrorDialog(10047);
                                manageLocationsAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }

        /**
         * Changes the setting first and then logs FOLLOW_ME_ENABLED with no extra data.
         */
        private void setGPSLocationAsCurrent() {
            mLocationsSettings.setGPSLocationAsCurrent();
            mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.FOLLOW_ME_ENABLED, null);
        }

        private void showErrorDialog(int dialogId) {
            mComponentsProvider.getNavigator().showDialog(dialogId);
        }

        /**
         * Nothing is needed before a fix is requested; only the outcome callbacks below redraw the
         * list.
         */
        @Override
        public void onGPSLocationPreGet(boolean current) {
        }

        @Override
        public void onGPSLocationObtained(boolean current) {
            // The adapter can still be null here, because the listener is registered in onAttach
            // before initializeContent runs.
            if(manageLocationsAdapter != null) {
                manageLocationsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGPSLocationFailedObtain(boolean current) {
            // A failed fix also redraws every row, just like a successful one.
            if(manageLocationsAdapter != null) {
                manageLocationsAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Opens the nickname screen with the editor turned on and the location neither new nor
         * made current.
         */
        @Override
        public void onLocationClick(int position, WSILocation wsiLocation) {
            // Recent locations are not updated, and the location is passed as a Parcelable under
            // LOCATION_KEY.
            Bundle params = new Bundle();
            params.putParcelable(AbstractLocationPinpointFragment.LOCATION_KEY, wsiLocation);
            params.putBoolean(AbstractLocationPinpointFragment.LOCATION_SET_AS_CURRENT_ARG, false);
            params.putBoolean(AbstractLocationPinpointFragment.NEW_LOCATION_ARG, false);
            params.putBoolean(AbstractLocationPinpointFragment.PARAM_SHOW_NICKNAME_EDITOR, true);
            params.putBoolean(AbstractLocationPinpointFragment.PARAM_ADD_RECENT_LOCATIONS, false);
            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_NICKNAME, params,
                    Navigator.NavigationAction.OPEN_VIA_PAGE);
        }

        @Override
        public void onOpenLocationMap(WSILocation wsiLocation) {

            // Opens the same destination as a row click, but sets the home flag instead of the
            // current flag and leaves the nickname-editor flag out of the bundle.
            final Bundle args = new Bundle();

            args.putParcelable(AbstractLocationPinpointFragment.LOCATION_KEY, wsiLocation);
            args.putBoolean(AbstractLocationPinpointFragment.NEW_LOCATION_ARG, false);
            args.putBoolean(AbstractLocationPinpointFragment.LOCATION_SET_AS_HOME_ARG, false);
            args.putBoolean(AbstractLocationPinpointFragment.PARAM_ADD_RECENT_LOCATIONS, false);

            mComponentsProvider.getNavigator().navigateTo(
                    DestinationEndPoint.LOCATION_NICKNAME, args, Navigator.NavigationAction.OPEN_VIA_PAGE);
        }


    }
