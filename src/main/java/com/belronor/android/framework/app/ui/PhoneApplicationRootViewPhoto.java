/*
 * Sets up the phone root view that uses a hamburger icon for the settings button and places
 * external screens into one of three content holders, depending on whether ads are shown and
 * whether the screen needs a control bar. The navigation drawer is locked closed with a
 * transparent scrim. Its items are built in a fixed order: the configured pages, a divider,
 * locations, settings, feedback when enabled, help, and then the shared entries. The screen
 * background is re-resolved for the current destination after each forecast update and after the
 * drawer closes. While the drawer is open the content container is hidden; on close it fades back
 * in over 300 ms.
 */
package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppFeedbackSettings;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationItemCallback;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

class PhoneApplicationRootViewPhoto extends PhoneApplicationRootView {

    PhoneApplicationRootViewPhoto(Activity activity, WSIApp wsiApp, WSIAppComponentsProvider componentsProvider) {
        super(activity, wsiApp, componentsProvider);
    }

    @Override
    protected int getSettingsButtonIcon() {
        return R.drawable.hamburger_icon;
    }

    @Override
    public int getViewForExternalScreen(final DestinationEndPoint screen) {
        // The holder is picked in order. If ads are on and the screen does not require them, it
        // goes to the holder with neither ads nor bars. Otherwise, a screen without a control bar
        // goes to the holder without advertising. Everything else goes within bars. For example,
        // with ads on, a screen that requires ads but no control bar ends up in the holder without
        // advertising.
        final boolean bAdEnabled = mWsiApp.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class).
                shouldDisplayAdvertising();
        if (bAdEnabled && !screen.isAdvertisingRequired()) {
            return R.id.application_root_view_content_without_ads_and_bars;
        }
        // This check is reached whenever ads are disabled, so with ads off the advertising
        // requirement of the screen has no effect.
        if (!screen.isControlBarRequired()) {
            return R.id.application_root_view_content_without_advertising;
        }
        return R.id.application_root_view_content_within_bars;
    }

    @Override
    protected void handleWeatherForecastUpdate(final WeatherInfo weatherInfo) {
        super.handleWeatherForecastUpdate(weatherInfo);
        // Runs after the base handler, so the background is resolved against the forecast state
        // that handler has just processed.
        resolveScreenBackground(mComponentsProvider.getNavigator().getCurrentDestination(), true);
    }

    @Override
    protected void initContent() {
        super.initContent();
        setControlBarHolderEnabled(2, false);

        //disable background elements after content initialization
        getNavigationDrawerController().setScrimColor(Color.TRANSPARENT);
        getNavigationDrawerController().setHeaderIconInsteadOfLabel();
        // With LOCKED_CLOSED the user cannot open the drawer by swiping.
        getNavigationDrawerController().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    @Override
    protected void initNavigationDrawerItems() {
        //initNavigationItems  - pages +
        final WSIAppUiSettings uiSettings = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class);
        // Pages are added in the order the UI settings list them, so that order decides their
        // position at the top of the drawer.
        for (PageConfiguration pageConfiguration : uiSettings.getPagesConfiguration().getPagesConfiguration()) {
            addNavigationDrawerItem(pageConfiguration, true);
        }
        // An empty name together with DestinationEndPoint.INVALID is exactly the pair that the
        // NavigationDrawerItem constructor turns into a divider row.
        addNavigationDrawerItem("", null, DestinationEndPoint.INVALID);
        //end initNavigationItems  - pages

        addNavigationDrawerItem(R.string.locations_title,
                new NavigationItemCallback() {
                    @Override
                    public void performAction() {
                        // Opens the locations screen through the shared navigator with no extra
                        // argument and marks the navigation as a menu click.
                        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATIONS,
                                null, Navigator.NavigationAction.CLICK_VIA_MENU);
                    }
                },
                DestinationEndPoint.LOCATIONS);
        //settings
        addNavigationDrawerItem(R.string.menu_option_settings, new NavigationItemCallback() {
            @Override
            public void performAction() {
                startSettingsScreen();
            }
        },
                DestinationEndPoint.SETTINGS_OTHER);

        //feedback
        if (mWsiApp.getSettingsManager().getSettings(WSIAppFeedbackSettings.class).isUserVoiceEnabled()) {
            addNavigationDrawerItem(R.string.help_screen_header_feedback, new NavigationItemCallback() {
                @Override
                public void performAction() {
                    startFeedBackScreen();
                }
            }, DestinationEndPoint.FEEDBACK);
        }

        //help
        addNavigationDrawerItem(R.string.menu_option_help,  new NavigationItemCallback() {
                    @Override
                    public void performAction() {
                        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.HELP,
                                null, Navigator.NavigationAction.CLICK_VIA_MENU);
                    }
                }, DestinationEndPoint.HELP);

        // The shared entries always come last, after help.
        addCommonNavigationDrawerItems();
    }

    @Override
    protected boolean isBackgroundImageChangeAnimated() {
        // Returning true asks the base class to animate background image changes in this variant.
        return true;
    }

    @Override
    public void onBeforeNavigationDrawerOpened() {
        super.onBeforeNavigationDrawerOpened();
        // Hidden rather than removed, so the container keeps its layout while the drawer covers
        // it; it is made visible again on close.
        mContentHolderWithinBarsContainer.setVisibility(View.INVISIBLE);
        setBackgroundImage(2, false);
    }

    @Override
    public void onNavigationDrawerClosed() {
        super.onNavigationDrawerClosed();

        //fade the content back in and restore the screen background
        post(new Runnable() {
            @Override
            public void run() {
                // A fade from fully transparent to fully opaque.
                final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(300L);
                // setFillBefore(true) applies the starting alpha of 0 before the first frame, so
                // the content does not flash at full opacity.
                animation.setFillBefore(true);
                mContentHolderWithinBarsContainer.startAnimation(animation);

                // This undoes the INVISIBLE set when the drawer was about to open; the animation
                // started just above controls how it appears.
                mContentHolderWithinBarsContainer.setVisibility(View.VISIBLE);
                resolveScreenBackground(mComponentsProvider.getNavigator().getCurrentDestination(), false);
            }
        });
    }
}
