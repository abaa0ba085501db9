/*
 * getInstance builds a new provider on each call, taking the navigator from the components
 * provider. initDialogFragmentBuilders then registers three builders with that navigator for the
 * given screen: a progress dialog for the share and two alerts with a single OK button. Each
 * builder is registered under the same id it was created with.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

/**
 * The dialogs that several screens show: the share being prepared (10035), the device's location
 * turned off (10036) and the location permission refused (10047).
 */
public final class WSIMasterActivityDialogProvider {
    private final Activity activity;
    private final Navigator navigator;

    private WSIMasterActivityDialogProvider(Activity activity, Navigator navigator) {
        this.activity = activity;
        this.navigator = navigator;
    }

    public static WSIMasterActivityDialogProvider getInstance(WSIApp app, WSIAppComponentsProvider componentsProvider,
                                                              Activity activity) {
        // The navigator is read once here; called before WSIMasterActivity's onCreate has set it,
        // the provider would hold null.
        return new WSIMasterActivityDialogProvider(activity, componentsProvider.getNavigator());
    }

    /**
     * Registers the dialogs for a screen.
     */
    public void initDialogFragmentBuilders(DestinationEndPoint screen) {
        // 10035 is the id SnapshotManager shows and dismisses through the navigator, so its
        // builder must be registered for any screen that takes snapshots.
        navigator.addDialogBuilder(DialogBuildersFactory.createProgressDialogFragmentBuilder(activity, navigator, 10035)
                .setMessage(R.string.dialog_message_preparing_share), 10035, screen);
        navigator.addDialogBuilder(DialogBuildersFactory.createAlertDialogFragmentBuilder(activity, navigator, 10036)
                .setTitle(R.string.dialog_title_gps_off).setMessage(R.string.dialog_message_gps_off)
                .setPositiveButton(R.string.button_ok, null), 10036, screen);
        navigator.addDialogBuilder(DialogBuildersFactory.createAlertDialogFragmentBuilder(activity, navigator, 10047)
                .setTitle(R.string.dialog_title_location_permission).setMessage(R.string.dialog_message_location_permission)
                .setPositiveButton(R.string.button_ok, null), 10047, screen);
    }
}
