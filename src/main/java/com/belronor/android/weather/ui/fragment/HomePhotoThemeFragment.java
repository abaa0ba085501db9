/*
 * Drives the photo-theme home screen: a pager of three weather bars (current, daily, hourly) with
 * a page indicator, and a share button. The pager pages are not inflated. The adapter picks views
 * that already exist in the fragment's layout by their ids. Each page selection sends an analytics
 * page-open event. Sharing first checks media permission: if it is granted the screen is
 * snapshotted at once, and otherwise permission is requested and onMediaPermissionGranted takes
 * the snapshot. When the snapshot is ready, onSnapshotReady closes dialog 10035 and opens the
 * share flow. The hosting activity must implement ApplicationRootViewHolder, because onAttach
 * casts it.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.IApplicationEvent;
import com.belronor.android.framework.app.settings.WSIAppSocialNetworkSettings;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.fragment.WeatherFragmentWithFueDialogs;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.CirclePageIndicator;
import com.belronor.android.framework.app.ui.widget.panels.PhotoWeatherBarAdaper;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.ShareUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.ApplicationRootViewHolder;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

public class HomePhotoThemeFragment extends WeatherFragmentWithFueDialogs {
    /**
     * Page indexes shared by the pager adapter (which view to show) and the page listener (which
     * event to log); PHOTO_VIEW_PAGER_SIZE is the page count.
     */
    private static final int PHOTO_WEATHER_BAR_CUR_TEMP_POSITION = 0;
    private static final int PHOTO_WEATHER_BAR_DAILY_POSITION = 1;
    private static final int PHOTO_WEATHER_BAR_HOURLY_POSITION = 2;
    private static final int PHOTO_VIEW_PAGER_SIZE = 3;

    private ApplicationRootViewHolder mRootViewProvider;

    @Override
    protected int getLayout() {
        return R.layout.fragment_home_photo_theme;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.HOME;
    }

    @Override
    protected void initDialogBuilders() {
        WSIMasterActivityDialogProvider
                .getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders( getScreenId() );
        super.initDialogBuilders();
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View view) {
        super.initializeContent(inflater, view);
        initViewPager(view);
        initShareButton(view);
        initHomePhotoHolderAnimation(view);
    }

    private void initViewPager(final View view) {
        final ViewPager viewPager = Ui.viewById(view, R.id.photo_view_pager);
        // With 3 pages and a limit of 3, every page stays within the offscreen range, so none goes
        // out of range while scrolling.
        viewPager.setOffscreenPageLimit(PHOTO_VIEW_PAGER_SIZE);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.photo_view_pager_page_margin));
        viewPager.setAdapter(new PhotoWeatherBarPagerAdapter(view));
        final CirclePageIndicator circlePageIndicator =
                Ui.viewById(view, R.id.photo_view_page_indicator);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                final IApplicationEvent event;
                // Maps the page index to an event; index 0, or any index not listed, logs CURRENT.
                switch (position) {
                    case PHOTO_WEATHER_BAR_DAILY_POSITION:
                        event = DestinationEndPoint.DAILY;
                        break;
                    case PHOTO_WEATHER_BAR_HOURLY_POSITION:
                        event = DestinationEndPoint.HOURLY;
                        break;
                    case PHOTO_WEATHER_BAR_CUR_TEMP_POSITION:
                    default:
                        event = AnalyticEvent.CURRENT;
                        break;
                }
                mWsiApp.getAnalyticsProvider().onPageOpen(event, Navigator.NavigationAction.PANEL_VIEW);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initShareButton(final View rootView) {
        Ui.viewById(rootView, R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionUtils.isMediaPermissionsGranted(getActivity())) {
                    shareScreenShot();
                } else {
                    requestMediaPermissions();
                }
            }
        });
    }

    private void initHomePhotoHolderAnimation(final View view) {
        final LinearLayout container = Ui.viewById(view, R.id.home_photo_holder);
        // Only presets a 400 ms duration on the container's ViewPropertyAnimator; no animation
        // starts here.
        container.animate().setDuration(400);
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View view) {
        final WeatherAppSkinSettings weatherSkinSettings =
                mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class);
        return new PhotoWeatherBarAdaper(view, weatherSkinSettings);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement ApplicationRootViewHolder;
        // shareScreenShot depends on this field.
        mRootViewProvider = (ApplicationRootViewHolder)activity;
    }

    private void shareScreenShot() {
        // The snapshot combines the root content without the advertising with the background view;
        // passing this fragment routes the result to onSnapshotReady.
        mComponentsProvider.getSnapshotManager().snapshot(
                mRootViewProvider.getRootView().getRootViewContentWithoutAdvertising(),
                mRootViewProvider.getRootView().getBackgroundView(),
                this
        );
        // The share event is logged when the snapshot is requested, not when the share completes.
        mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.SHARE, null);
    }

    @Override
    protected void onMediaPermissionGranted() {
        super.onMediaPermissionGranted();
        shareScreenShot();
    }

    @Override
    public void onSnapshotReady(final Uri snapshotUri) {
        super.onSnapshotReady(snapshotUri);
        // Dialog 10035 is closed before the share UI opens.
        mComponentsProvider.getNavigator().dismissDialog(10035);

        final WSIAppSocialNetworkSettings socialNetworkSettings =
                mWsiApp.getSettingsManager().getSettings(WSIAppSocialNetworkSettings.class);
        // Shares the snapshot URI with the social signature text and the Facebook-initialized
        // flag; the first argument is null here, unlike FeedbackFragment, which passes an email
        // address.
        ShareUtils.share(getActivity(), null,
                socialNetworkSettings.getSocialActivitySignature(),
                snapshotUri,
                socialNetworkSettings.isFacebookInitialized());
    }

    private static class PhotoWeatherBarPagerAdapter extends PagerAdapter {
        private final View mContent;

        private PhotoWeatherBarPagerAdapter( final View content ) {
            mContent = content;
        }

        @Override
        public int getCount() {
            return PHOTO_VIEW_PAGER_SIZE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final int viewId;
            // Index 0 gives the current-temperature bar, 1 the daily bar and 2 the hourly bar;
            // getCount keeps indexes in 0..2, so the default branch is not reached through the
            // pager.
            switch (position) {
                case PHOTO_WEATHER_BAR_DAILY_POSITION:
                    viewId = R.id.photo_weather_bar_daily;
                    break;
                case PHOTO_WEATHER_BAR_HOURLY_POSITION:
                    viewId = R.id.photo_weather_bar_hourly;
                    break;
                case PHOTO_WEATHER_BAR_CUR_TEMP_POSITION:
                    viewId = R.id.photo_weather_bar;
                    break;
                default:
                    viewId = 0;
                    break;
            }

            // The found view is returned without being added to container, since it already lives
            // in the fragment's layout.
            return Ui.viewById(mContent, viewId);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a page matches its key by identity.
            return view == object;
        }
    }
}
