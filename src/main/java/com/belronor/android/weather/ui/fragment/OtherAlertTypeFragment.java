/*
 * Settings screen with switches for three push alert types: station (ADHOC), lightning and
 * precipitation. initializeContent copies each type's stored enabled flag into a field. The
 * switches then change only those fields. onDestroyView writes back just the types whose field
 * differs from the stored value, and sends a single change notice if any did. onResume rebuilds
 * the header, each switch and the description texts from the fields. Turning lightning on when
 * lightning pushes are not allowed shows dialog 10043, which initDialogBuilders registered for
 * this screen.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.wxlib.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.wxlib.utils.StringsHelper;

import java.util.Locale;

public class OtherAlertTypeFragment extends WSIAppFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Stays null until initializeContent runs; onDestroyView skips saving when it is still null.
     */
    private WSIAppNotificationSettings mSettings = null;
    private WSIAppLocationsSettings mLocationsSettings;
    private WSIAppPushAlertsSettings mPushAlertSettings = null;
    private View mContent;
    /**
     * Working values of the three switches, saved to the settings only in onDestroyView.
     */
    private boolean mLightningEnabled = false;
    private boolean mPrecipEnabled = false;
    private boolean mAdHocEnabled = false;
    private int mSecondColor;

    @Override
    public int getEnterAnimation() {
        return R.anim.slide_in_from_right;
    }

    @Override
    public int getExitAnimation() {
        return R.anim.slide_out_to_right;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_other_alert_types;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.OTHER_ALERT_TYPES_SETTINGS;
    }

    private DialogFragmentBuilder createLightningAlertsNotAvailableDialogBuilder() {
        // The same id, 10043, is used when the builder is registered in initDialogBuilders and
        // when onCheckedChanged shows the dialog.
        final AlertDialogFragmentBuilder dialogBuilder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
                getActivity(), mComponentsProvider.getNavigator(),
                10043
        );
        final Resources resources = getContext().getResources();

        dialogBuilder.setTitle(resources.getString(
                R.string.settings_dialog_title_lightning_alerts_unavailable));
        dialogBuilder.setMessage(resources.getString(
                R.string.settings_dialog_message_lightning_alerts_unavailable));
        dialogBuilder.setCancelable(true);

        dialogBuilder.setPositiveButton(R.string.button_ok, null);

        return dialogBuilder;
    }

    private double getLightningPushRadiusMiles() {
        // Converts meters to miles with a float factor; for example 8047 m gives about 5.0002,
        // shown as "5 miles".
        return mPushAlertSettings.getRadiusMeters() * 0.0006213712f;
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider
                .getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders( getScreenId() );
        // Registers the lightning dialog under 10043 for this screen, so showDialog(10043) can
        // find it.
        mComponentsProvider.getNavigator().addDialogBuilder(
                createLightningAlertsNotAvailableDialogBuilder(), 10043,
                getScreenId());
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View view) {
        super.initializeContent(inflater, view);
        mContent = view;
        mLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        mSettings = mWsiApp.getSettingsManager().getSettings(WSIAppNotificationSettings.class);
        mPushAlertSettings = mSettings.getPushAlerstSettings();
        mLightningEnabled = mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING);
        mPrecipEnabled = mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION);
        mAdHocEnabled = mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.ADHOC);
        mSecondColor = ContextCompat.getColor(getContext(), R.color.settings_secondary_text_color);
    }

    @Override
    public void onClick(View view) {
        mComponentsProvider.getNavigator().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // Each comparison reads the stored flag, so an unchanged type is not written again.
        if (mSettings != null) {
            boolean modified = false;

            if (mLightningEnabled != mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING)) {
                mPushAlertSettings.setPushAlertsTypeEnable(PushNotificationType.LIGHTNING, mLightningEnabled);
                modified = true;
            }

            if (mPrecipEnabled != mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION)) {
                mPushAlertSettings.setPushAlertsTypeEnable(PushNotificationType.PRECIPITATION, mPrecipEnabled);
                modified = true;
            }

            if (mAdHocEnabled != mPushAlertSettings.isPushAlertsTypeEnabled(PushNotificationType.ADHOC)) {
                mPushAlertSettings.setPushAlertsTypeEnable(PushNotificationType.ADHOC, mAdHocEnabled);
                modified = true;
            }

            // Sent once after all three types are written, not once per changed type.
            if (modified) {
                mPushAlertSettings.notifyPushAlertsChanged();
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each init step rebinds from the working fields, so returning to the screen shows choices
        // not yet saved rather than the stored settings.
        initSettingsTitleBar();
        initStationAlertsSettings();
        initLightningAlertSettings();
        initPrecipitationAlertsSettings();
        initLightningAlertSettings();
    }

    private void initSettingsTitleBar() {
        Ui.viewById(mContent, R.id.configuration_screen_header_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mComponentsProvider.getNavigator().popBackStack();
            }
        });

        ((TextView) Ui.viewById(mContent, R.id.configuration_screen_header_title)).setText(
                getContext().getResources().getString(R.string.settings_other_alert_types));
    }

    private void initStationAlertsSettings() {
        SwitchCompat notificationStationAlertsSwitcher = Ui.viewById(mContent, R.id.settings_station_alerts);
        // The listener is removed so that setChecked restoring the state does not fire
        // onCheckedChanged; it is attached again at the end.
        notificationStationAlertsSwitcher.setOnCheckedChangeListener(null);
        // An unsupported type's switch is hidden but keeps its listener. A supported station
        // switch is enabled only while the GPS location is set as an alert location.
        if (mPushAlertSettings.isPushAlertsTypeSupported(PushNotificationType.ADHOC)) {
            notificationStationAlertsSwitcher.setChecked(mAdHocEnabled);
            notificationStationAlertsSwitcher.
                    setEnabled(mLocationsSettings.isGPSLocationSetAsAlert());
        } else
            notificationStationAlertsSwitcher.setVisibility(View.GONE);

        notificationStationAlertsSwitcher.setOnCheckedChangeListener(this);
    }

    private void initLightningAlertSettings() {
        Resources res = getContext().getResources();
        SwitchCompat switcher = Ui.viewById(mContent, R.id.settings_lightning_alerts);
        switcher.setOnCheckedChangeListener(null);

        String text = res.getString(R.string.settings_lightning_description);
        // Replaces the literal "%s" with the radius in whole miles, whatever the measurement units
        // setting; the number is formatted in the default locale.
        text = text.replace("%s", String.format("%.0f miles", getLightningPushRadiusMiles()));
        // Adds the broadcast-area sentence after a single space.
        text = text + " " + res.getString(R.string.settings_available_broadcast_area_text);

        TextView description = Ui.viewById(mContent, R.id.settings_lightning_description);
        description.setText(text);


        if (mPushAlertSettings.isPushAlertsTypeSupported(PushNotificationType.LIGHTNING)) {
            switcher.setChecked(mLightningEnabled);
        } else
            switcher.setVisibility(View.GONE);

        switcher.setOnCheckedChangeListener(this);
    }

    private void initPrecipitationAlertsSettings() {
        SwitchCompat notificationPrecipAlertsSwitcher = Ui.viewById(mContent, R.id.settings_precipitation_alerts);
        notificationPrecipAlertsSwitcher.setOnCheckedChangeListener(null);

        String text = getString(R.string.settings_precipitation_description);
        // replaceAll reads "%s" as a regex that matches the same two characters, but a '$' or '\'
        // in the replacement text would be treated as a group reference or an escape.
        text = text.replaceAll("%s", getPushAlertSettingsDistanceString());
        ((TextView) Ui.viewById(mContent, R.id.settings_precipitation_description)).setText(text);

        if (mPushAlertSettings.isPushAlertsTypeSupported(PushNotificationType.PRECIPITATION)) {
            notificationPrecipAlertsSwitcher.setChecked(mPrecipEnabled);
        } else
            notificationPrecipAlertsSwitcher.setVisibility(View.GONE);

        notificationPrecipAlertsSwitcher.setOnCheckedChangeListener(this);
    }

    private String getPushAlertSettingsDistanceString() {
        // Reads the radius from the settings manager, not from mPushAlertSettings.
        WSIAppNotificationSettings notificatonSettings = mWsiApp.getSettingsManager().
                getSettings(WSIAppNotificationSettings.class);
        WSIAppPushAlertsSettings pushSettings = notificatonSettings.getPushAlerstSettings();
        int radiusMeters = pushSettings.getRadiusMeters();

        // Formats the radius in the configured measurement units, then lower-cases the result in
        // the default locale.
        String pushRadiusString = StringsHelper.applyDistanceUnitsForValue(getResources(), radiusMeters, true,
                mWsiApp.getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class));
        pushRadiusString = pushRadiusString.toLowerCase(Locale.getDefault());

        return pushRadiusString;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.settings_lightning_alerts:
                // When lightning pushes are not allowed, turning the switch on shows the dialog, and
                // both the pending state and the switch are forced off.
                if (isChecked && !PushNotificationManagerImpl.isLightningPushAllowed(mWsiApp)) {
                    mComponentsProvider.getNavigator().showDialog(10043);
                    isChecked = false;
                }

                mLightningEnabled = isChecked;
                // The listener is still attached here. A forced change from true to false calls
                // this method again with false, which stores false. setChecked(false) then changes
                // nothing and fires no further call, and the dialog is not shown a second time.
                compoundButton.setChecked(isChecked);
                break;
            case R.id.settings_precipitation_alerts:
                // Precipitation and station switches only record the new state; nothing is saved
                // until onDestroyView.
                mPrecipEnabled = isChecked;
                break;
            case R.id.settings_station_alerts:
                mAdHocEnabled = isChecked;
                break;
        }
    }
}
