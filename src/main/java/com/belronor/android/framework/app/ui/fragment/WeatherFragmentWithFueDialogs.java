/*
 * Gives a screen the weather from the app's forecast provider. The subclass supplies an adapter
 * when the view is built, and the screen listens from onStart to onStop, passing each update
 * together with the settings manager to the adapter. The adapter exists before registration
 * because onCreateView runs before onStart.
 */
package com.belronor.android.framework.app.ui.fragment;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.WeatherForecastProvider;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.SnapshotManager;

import io.reactivex.functions.Consumer;

/**
 * A screen that shows the weather of the current location through its weather view adapter,
 * while it is started, and can ask for the media permission that sharing a snapshot needs.
 */
public abstract class WeatherFragmentWithFueDialogs extends WSIAppFragment
        implements WeatherForecastProvider.WeatherListener, SnapshotManager.SnapshotCallback {
    private WeatherViewAdapter mWeatherViewAdapter;

    protected abstract WeatherViewAdapter initWeatherViewAdapter(View view);

    @Override
    protected void initializeContent(LayoutInflater inflater, View view) {
        super.initializeContent(inflater, view);
        // Set during onCreateView, before onStart registers for updates, so onWeatherUpdate finds
        // the adapter set.
        mWeatherViewAdapter = initWeatherViewAdapter(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        mWsiApp.getWeatherForecastProvider().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering first keeps updates from reaching the screen once it stops.
        mWsiApp.getWeatherForecastProvider().unregister(this);
        super.onStop();
    }

    @Override
    public void onWeatherUpdate(WeatherInfo weatherInfo) {
        // A null weatherInfo makes the adapter clear its views instead of filling them.
        mWeatherViewAdapter.update(weatherInfo, mWsiApp.getSettingsManager());
    }

    /**
     * Asks for the media permission; once granted, onMediaPermissionGranted follows.
     */
    protected void requestMediaPermissions() {
        getRxPermission().request(PermissionUtils.MEDIA_PERMISSIONS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                // A refusal does nothing; the subclass is told only of a grant.
                if (granted) {
                    onMediaPermissionGranted();
                }
            }
        });
    }

    /**
     * Does nothing unless a subclass overrides it to act on the granted permission.
     */
    protected void onMediaPermissionGranted() {
    }

    @Override
    public void onSnapshotReady(Uri snapshotUri) {
    }
}
