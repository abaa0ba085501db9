/*
 * Builds the phone layout that every screen sits in and leaves the theme-specific parts to
 * subclasses: the settings icon, the drawer rows, and any reaction to weather updates and drawer
 * events. The constructor inflates the layout and wires the drawer controller to a shared item
 * list. It creates the banner controller only when advertising is on, and calls initContent last.
 * While attached to a window, the view listens to the app's weather provider, and navigation
 * events switch the banner on or off for each destination. The drawer list is rebuilt from scratch
 * before each opening, so its location rows follow the current saved locations.
 */
package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdViewController;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerController;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerItem;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationItemCallback;
import com.belronor.android.framework.app.weather.WeatherForecastProvider;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The view every screen of a phone shows in: the top bars, the location bar and the bottom bar
 * (the control bar holders 0, 1 and 2), the ad holders, the content holders the screens go in,
 * the background, and the navigation drawer the settings button opens. Each theme gives its own
 * drawer items and content holders, and hears of the weather of the current location.
 */
public abstract class PhoneApplicationRootView extends FrameLayout implements Navigator.ContentHolders,
        WeatherForecastProvider.WeatherListener, Navigator.OnNavigationListener {
    /** The backgrounds: the home page's, the other screens', the drawer's. */
    private static final int[] BACKGROUNDS = {R.drawable.background_home, R.drawable.background_screen,
            R.drawable.background_drawer};
    /**
     * Indexed by getControlBarHolder and setControlBarHolderEnabled: 0 is the top bar, 1 the
     * location bar and 2 the bottom bar; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] CONTROL_BAR_HOLDERS = {R.id.application_root_view_top_holder, R.id.location_bar_holder,
            R.id.application_root_view_bottom_holder};

    protected final WSIApp mWsiApp;
    protected final WSIAppComponentsProvider mComponentsProvider;
    protected final ViewGroup mContentHolderWithinBarsContainer;
    private final ImageView mBackground;
    private final NavigationDrawerController mDrawerController;
    private final List<NavigationDrawerItem> mDrawerItems = new ArrayList<>();
    @Nullable
    private final AdViewController mAdViewController;

    protected PhoneApplicationRootView(Activity activity, WSIApp wsiApp, WSIAppComponentsProvider componentsProvider) {
        super(activity);
        mWsiApp = wsiApp;
        mComponentsProvider = componentsProvider;
        // Inflation must come first, because every following viewById looks up views in this
        // layout.
        LayoutInflater.from(activity).inflate(R.layout.application_root_view, this);
        mContentHolderWithinBarsContainer = Ui.viewById(this, R.id.application_root_view_content_within_bars_container);
        mBackground = Ui.viewById(this, R.id.application_root_view_background);
        // The controller is handed mDrawerItems itself, plus a runnable that clears and refills
        // that list, so the controller and openNavigationDrawer both rebuild the same rows.
        mDrawerController = new NavigationDrawerController(Ui.<DrawerLayout>viewById(this, R.id.application_root_view_drawer),
                Ui.<RecyclerView>viewById(this, R.id.application_root_view_drawer_list),
                Ui.viewById(this, R.id.drawer_header_label), Ui.viewById(this, R.id.drawer_header_icon), mDrawerItems,
                new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        onNavigationDrawerClosed();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        fillNavigationDrawerItems();
                    }
                });
        WSIAppAdvertisingSettings advertising = wsiApp.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class);
        // Stays null when advertising is off, so every use of it must check for null first.
        mAdViewController = advertising.shouldDisplayAdvertising() ? new AdViewController(
                Ui.<ViewGroup>viewById(this, R.id.application_root_view_advertising_top_holder), advertising.getBannerAd()) : null;
        // Runs before any subclass field initializers, so overrides of getSettingsButtonIcon and
        // initContent must not rely on the subclass's own fields.
        initContent();
    }

    /**
     * The banner shows on the screens that require ads.
     */
    @Override
    public void onNavigation(DestinationEndPoint destination) {
        // Turns the banner on for destinations that require ads and off for all others; with ads
        // disabled nothing happens.
        if (mAdViewController != null) {
            mAdViewController.setActive(destination.isAdvertisingRequired());
        }
    }

    /**
     * The root view of the app's theme.
     */
    public static PhoneApplicationRootView create(Activity activity, WSIApp wsiApp,
                                                  WSIAppComponentsProvider componentsProvider) {
        // the photo theme is the only one the app has
        return new PhoneApplicationRootViewPhoto(activity, wsiApp, componentsProvider);
    }

    protected abstract int getSettingsButtonIcon();

    protected abstract void initNavigationDrawerItems();

    protected void initContent() {
        ImageButton settings = Ui.viewById(this, R.id.application_root_view_settings_button);
        settings.setImageResource(getSettingsButtonIcon());
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openNavigationDrawer();
            }
        });
    }

    protected void handleWeatherForecastUpdate(WeatherInfo weatherInfo) {
    }

    @Override
    public void onWeatherUpdate(WeatherInfo weatherInfo) {
        // The base handleWeatherForecastUpdate does nothing, so only themes that override it
        // react.
        handleWeatherForecastUpdate(weatherInfo);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration pairs with the unregister call in onDetachedFromWindow, so updates arrive
        // only while the view is in a window.
        mWsiApp.getWeatherForecastProvider().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mWsiApp.getWeatherForecastProvider().unregister(this);
        super.onDetachedFromWindow();
    }

    protected boolean isBackgroundImageChangeAnimated() {
        return false;
    }

    /**
     * Fills the drawer anew, so it shows the current locations, and opens it.
     */
    public void openNavigationDrawer() {
        // The hook runs before the rows are rebuilt, so initNavigationDrawerItems sees anything
        // the hook changes; setItems then hands the fresh list to the controller before the drawer
        // opens.
        onBeforeNavigationDrawerOpened();
        fillNavigationDrawerItems();
        mDrawerController.setItems(mDrawerItems);
        mDrawerController.openDrawer();
    }

    private void fillNavigationDrawerItems() {
        // Clearing first means each fill starts from an empty list, so rows added by earlier fills
        // do not remain.
        mDrawerItems.clear();
        initNavigationDrawerItems();
    }

    public void onBeforeNavigationDrawerOpened() {
    }

    public void onNavigationDrawerClosed() {
    }

    public NavigationDrawerController getNavigationDrawerController() {
        return mDrawerController;
    }

    public ViewGroup getControlBarHolder(int index) {
        return Ui.viewById(this, CONTROL_BAR_HOLDERS[index]);
    }

    public void setControlBarHolderEnabled(int index, boolean enabled) {
        getControlBarHolder(index).setVisibility(enabled ? VISIBLE : GONE);
    }

    public View getRootViewContentWithoutAdvertising() {
        return Ui.viewById(this, R.id.application_root_view_content_without_advertising);
    }

    public View getBackgroundView() {
        return mBackground;
    }

    /**
     * @param index 0 for the home page's background, 1 for the other screens', 2 for the drawer's
     */
    protected void setBackgroundImage(int index, boolean animated) {
        mBackground.setImageResource(BACKGROUNDS[index]);
        // The new image is set in either case; the animation only fades it in from transparent to
        // opaque over 300 ms.
        if (animated) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300L);
            mBackground.startAnimation(fadeIn);
        }
    }

    protected void resolveScreenBackground(DestinationEndPoint destination, boolean animated) {
        // HOME picks background 0 and every other destination picks 1. The fade runs only when the
        // caller asks for it and the theme allows it. isBackgroundImageChangeAnimated is false
        // here, so the base class never animates: for example, animated true for SETTINGS_OTHER
        // sets background 1 without fading.
        setBackgroundImage(destination == DestinationEndPoint.HOME ? 0 : 1, animated && isBackgroundImageChangeAnimated());
    }

    protected void startSettingsScreen() {
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.SETTINGS_OTHER, null,
                Navigator.NavigationAction.CLICK_VIA_MENU);
    }

    protected void startFeedBackScreen() {
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.FEEDBACK, null,
                Navigator.NavigationAction.CLICK_VIA_MENU);
    }

    protected void addNavigationDrawerItem(final PageConfiguration page, boolean isPage) {
        addNavigationDrawerItem(page.getTitle(), new NavigationItemCallback() {
            @Override
            public void performAction() {
                // The callback captures the page, so tapping the row navigates to that page's
                // destination as a menu click, with null as the second argument.
                mComponentsProvider.getNavigator().navigateTo(page.getDestination(), null,
                        Navigator.NavigationAction.CLICK_VIA_MENU);
            }
        }, page.getDestination());
    }

    protected NavigationDrawerItem addNavigationDrawerItem(String title, @Nullable NavigationItemCallback callback,
                                                           DestinationEndPoint destination) {
        // Rows are appended in call order, and the item is returned so callers can set its type or
        // location.
        NavigationDrawerItem item = new NavigationDrawerItem(title, callback, destination);
        mDrawerItems.add(item);
        return item;
    }

    protected NavigationDrawerItem addNavigationDrawerItem(int title, @Nullable NavigationItemCallback callback,
                                                           DestinationEndPoint destination) {
        // title is a string resource id, resolved through the view's context.
        return addNavigationDrawerItem(getContext().getString(title), callback, destination);
    }

    /**
     * The rows every theme's drawer ends with: a divider, the follow-me row, then the saved
     * locations.
     */
    protected void addCommonNavigationDrawerItems() {
        // The divider row has an empty title, no callback and the INVALID destination.
        addNavigationDrawerItem("", null, DestinationEndPoint.INVALID);
        // Like the divider, it has no callback and the INVALID destination; only its type sets it
        // apart.
        addNavigationDrawerItem(R.string.follow_me, null, DestinationEndPoint.INVALID)
                .setType(NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME);
        for (WSILocation location
                : mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).getStationaryLocations()) {
            // Adds one row per saved location, in list order. Each row is titled with the
            // location's alias when a non-empty one is set, or its own short name otherwise, and
            // carries the location object itself.
            addNavigationDrawerItem(location.getShortDescription(), null, DestinationEndPoint.INVALID).setLocation(location);
        }
    }
}
