/*
 * Runs the map page: a time seek bar with play, past/future and "now" controls that drive the
 * weather raster layer's frame time, a quick-picks bar and its edit view for switching layers and
 * overlays, a slide-up map settings panel, a full-screen toggle and an optional video ad. Map
 * callbacks (loop times, frame changes, layer and mode changes) flow into
 * setWeatherSeekBarProgress and setTimeDisplayMode. User input on the seek bar, play button and
 * now label flows back through the raster overlay settings or wsiMap. isMapSettingsOpen,
 * isFullScreenMode, isLandscape and isLoopingAvailable are shared flags read by the update methods
 * that place and show views, so every toggle is followed by a batch of those updates.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.map.quickpicks.QuickPick;
import com.belronor.android.framework.map.quickpicks.WSIMapQuickPicksSettings;
import com.belronor.android.framework.utils.DataUtils;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.SystemUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.exoplayer.AdsExoPlayer;
import com.belronor.android.weather.ui.fragment.layerfragments.MapSettingsPagerAdapter;
import com.belronor.android.weather.ui.fragment.layerfragments.MapTypesPageFragment;
import com.belronor.android.weather.ui.widget.QuickPicksBaseView;
import com.belronor.android.weather.ui.widget.QuickPicksEditView;
import com.belronor.android.weather.ui.widget.QuickPicksView;
import com.belronor.android.weather.ui.widget.WeatherSeekBar;
import com.belronor.mapsdk.log.MLog;
import com.belronor.mapsdk.map.GeoDataType;
import com.belronor.mapsdk.map.WSIMapCalloutInfo;
import com.belronor.mapsdk.map.WSIMapRasterLayer;
import com.belronor.mapsdk.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.mapsdk.map.WSIMapRasterLayerTimeDisplayMode;
import com.belronor.mapsdk.map.WSIMapType;
import com.belronor.mapsdk.map.WSIMapView;
import com.belronor.mapsdk.map.WSIRasterLayerLoopTimes;
import com.belronor.wxlib.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.wxlib.map.settings.rasterlayer.Layer;
import com.belronor.wxlib.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.wxlib.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.wxlib.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.wxlib.utils.DateTimeHelper;
import com.belronor.wxlib.utils.TimeZoneMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

public class WSIMapPageFragment extends WSIMapBaseFragment implements CurrentLocationChangeListener {

    /**
     * Bundle key under which the classic full-screen handler passes the new full-screen state when
     * it navigates to the map destination.
     */
    public final static String FULLSCREEN_MODE_PARAM = "fullscreen_mode";

    /**
     * Delay in milliseconds, used with postDelayed, before the time popup above the seek bar fades
     * out after its last update.
     */
    private final static int TIME_FADEOUT_POP_UP = 3000;

    /**
     * The loop range the user picked with the past/future button; its ordinal indexes the tables
     * in TimeModeFromTable and DelayFromTable, so the constant order must stay PAST, FUTURE,
     * PAST_FUTURE.
     */
    enum PastFutureLoopMode {

        PAST, FUTURE, PAST_FUTURE;

        /**
         * Drawable shown as the background of the past/future button for this mode; an unmatched
         * case falls to the past-and-future image.
         */
        public @DrawableRes
        int image() {
            switch(this) {
                case PAST:
                    return R.drawable.loop_past;
                case FUTURE:
                    return R.drawable.loop_future;
                case PAST_FUTURE:
                default:
                    return R.drawable.loop_past_future;
            }
        }

        /**
         * Cycles PAST to FUTURE to PAST_FUTURE and back to PAST, which is the order the button
         * steps through on each click.
         */
        public PastFutureLoopMode next() {
            switch (this) {
                case PAST:
                    return FUTURE;
                case FUTURE:
                    return PAST_FUTURE;
                case PAST_FUTURE:
                default:
                    return PAST;
            }
        }
    }

    private SimpleDateFormat currentTileTimeFormatter;
    /**
     * Quick picks keyed by their slot position, so keys can be sparse; loops over it use keyAt
     * rather than the index as the key.
     */
    private SparseArray<QuickPick> quickPicks;
    private CheckBox playBtn;
    private TextView textViewPopUp;
    private ImageView popUpCarrotDown;
    private ImageView mapSettingsButton;
    private ImageView fullScreenButton;
    private WeatherSeekBar seekBar;
    private View layerContainer;
    private View layerTopShadowView;
    private View layerTopShadowViewClassic;
    private View seekBarBackground;
    private FrameLayout nowLabelPoint;
    private TextView nowLabel;
    private MapSettingsPagerAdapter mapSettingsPagerAdapter;
    /**
     * True while the settings panel is open; onMapSettingsButtonClick flips it and doStopFragment
     * resets it to false without animation.
     */
    boolean isMapSettingsOpen = false;
    /**
     * Cached from the raster overlay settings in initLayerMode; when false the seek bar, play, now
     * and past/future controls are hidden, and margins and paddings make up for the missing seek
     * bar height.
     */
    private boolean isLoopingAvailable;
    /**
     * Height of the first control bar holder read in onCreateView, or 0 when there is no holder;
     * used as the top offset for the classic and scroll themes outside full screen.
     */
    private int topControlBarHeight;
    private QuickPicksView quickPicksView;
    private QuickPicksEditView quickPicksEditView;
    private SimpleExoPlayerView simpleExoPlayerView;
    private AdsExoPlayer adsExoPlayer;
    private ConstraintLayout mapAdConstraintLayout;
    private ConstraintLayout mapSettingsConstraintLayout;
    private ConstraintLayout seekBarConstraintLayout;
    private ConstraintSet mapSettingsButtonConstraintSet;
    private LinearLayout quickPickEditDropContainer;
    private View pastFutureBtn; // btn displays current mode with image. Click changes the mode.

    /**
     * Hash of the last loop-times object seen by setWeatherSeekBarProgress; 0 means no loop seen
     * yet, and setFrameToNowTime resets it so the next frame is handled as a new loop.
     */
    private long prevLoopHash = 0;
    /**
     * Set when the active layer changes so the first valid loop-times callback after it moves the
     * frame to now once, then cleared.
     */
    private boolean newLayer = true;
    /**
     * Marks that the quick picks collection differs from what quickPicksView shows, so
     * updateQPItems rebuilds the view's items only when needed.
     */
    private boolean wasQuickPicksChanged = false;
    /**
     * Static baselines for debugLooping's per-loop log line: the time and the app's received byte
     * count at the previous loop start, shared by all instances.
     */
    private static long prevStartMilli = System.currentTimeMillis();
    private static long prevRcvBytes = TrafficStats.getUidRxBytes(Process.myUid());

    /**
     * Preference key under which the chosen PastFutureLoopMode name is saved and read back by
     * getPastFutureMode.
     */
    final String LOOP_MODE_KEY = "PastFuture";

    /**
     * Constraint sets for the video ad holder, filled in initVideoAds from the current layout and
     * from the landscape layout, and applied by setVideoAdPlayerGravity on each orientation
     * change.
     */
    private final ConstraintSet mapConstraintSetPortrait = new ConstraintSet();
    private final ConstraintSet mapConstraintSetLandscape = new ConstraintSet();

    /**
     * Drives the video ad view's look from the ad player's events: it becomes visible on play,
     * then slides right while fading out when the ad ends or fails.
     */
    private final VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback =
            new VideoAdPlayer.VideoAdPlayerCallback() {

                private final int ANIMATION_DURATION = 600;
                private final int ANIMATION_DELAY = 200;
                // X of the ad view when the exit slide began, restored in finish so the next ad
                // starts in the same place.
                private float mStartPosition;
                // Right edge of the ad view's parent, captured the first time onPlay shows the
                // view; the exit slide moves the view to twice this x.
                private float animationPosition;

                final ViewPropertyAnimatorListener animatorListener =
                        new ViewPropertyAnimatorListener() {
                            @Override
                            public void onAnimationStart(View view) {

                            }

                            @Override
                            public void onAnimationEnd(View view) {
                                finish();
                            }

                            @Override
                            public void onAnimationCancel(View view) {
                                finish();
                            }

                            // Both end and cancel land here so the ad view is always hidden, made
                            // opaque again and moved back, whichever way the slide stops.
                            private void finish() {
                                // Clean-up
                                simpleExoPlayerView.setVisibility(View.GONE);
                                simpleExoPlayerView.setAlpha(1f);
                                simpleExoPlayerView.setX(mStartPosition);
                            }
                        };

                @Override
                public void onEnded() {
                    // Worked case: with a parent right edge of 1080, the view fades to alpha 0
                    // while moving to x 2160 over 600 ms after a 200 ms delay, then finish puts it
                    // back.
                    mStartPosition = simpleExoPlayerView.getX();
                    ViewCompat
                            .animate(simpleExoPlayerView)
                            .setDuration(ANIMATION_DURATION)
                            .alpha(0f)
                            .x(animationPosition * 2)
                            .setListener(animatorListener)
                            .setStartDelay(ANIMATION_DELAY)
                            .start();
                }

                @Override
                public void onError() {
                    mStartPosition = simpleExoPlayerView.getX();
                    ViewCompat
                            .animate(simpleExoPlayerView)
                            .setDuration(ANIMATION_DURATION)
                            .alpha(0f)
                            .x(animationPosition * 2)
                            .setListener(animatorListener)
                            .setStartDelay(ANIMATION_DELAY)
                            .start();
                }

                @Override
                public void onPlay() {
                    // The parent's right edge is captured only when the view goes from hidden to
                    // visible, so a resumed play does not overwrite it.
                    if (simpleExoPlayerView.getVisibility() != View.VISIBLE) {
                        simpleExoPlayerView.setVisibility(View.VISIBLE);
                        animationPosition =
                                ((View) simpleExoPlayerView.getParent()).getRight();
                    }
                }

                @Override
                public void onPause() {}

                @Override
                public void onLoaded() {}

                @Override
                public void onResume() {}

                @Override
                public void onVolumeChanged(int percentage) {}
            };

    /**
     * Two click handlers are kept because the classic theme toggles full screen by navigating,
     * while the other themes update views in place; initFullScreenButton picks one.
     */
    private final View.OnClickListener fullScreenBtnListener = new FullScreenButtonClickListener(this);

    private final View.OnClickListener fullScreenBtnListenerClassic = new ClassicFullScreenButtonClickListener(this);

    /**
     * Fades both the time text and its caret over 200 ms and sets each GONE at the end;
     * updatePopUpVisibility posts it on both views and removes earlier posts, so each seek
     * restarts the countdown.
     */
    private final Runnable fadeOutAction = new Runnable() {
        @Override
        public void run() {
            textViewPopUp.clearAnimation();
            textViewPopUp.animate().setDuration(200).alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    textViewPopUp.setVisibility(View.GONE);
                }
            });

            popUpCarrotDown.clearAnimation();
            popUpCarrotDown.animate().setDuration(200).alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    popUpCarrotDown.setVisibility(View.GONE);
                }
            });

        }
    };


    private final MapTypesPageFragment.OnMapTypeChangedListener onMapTypeChangedListener = new MapTypeChangedListener(this);

    /**
     * Reads the saved mode; a missing key gives PAST, and any name that valueOf rejects also falls
     * back to PAST.
     */
    private PastFutureLoopMode getPastFutureMode() {
        PastFutureLoopMode current;
        try {
            current = PastFutureLoopMode.valueOf(getPreferences().getString(LOOP_MODE_KEY, PastFutureLoopMode.PAST.name()));
        } catch (Exception ignored) {
            current = PastFutureLoopMode.PAST;
        }
        return current;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After an orientation change the loop controls, full-screen button and ad constraints are
        // rebuilt from the new isLandscape value.
        super.onConfigurationChanged(newConfig);

        initLayerMode(wsiMap.getRasterLoopTimes());
        setVisibilityForFullScreenButton(isLandscape ? View.GONE : View.VISIBLE);
        setVideoAdPlayerGravity();

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape always hides the classic top shadow; portrait instead restores the
                // views that full-screen mode hides or shows.
                if (layerTopShadowViewClassic != null) {
                    layerTopShadowViewClassic.setVisibility(View.GONE);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                updateViewsVisibilityAccordingToFullScreenMode();
                break;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The formatter is built here so it exists before onCreateView and
        // onCurrentLocationChanged set its time zone; the pattern is picked from two string
        // resources for this context.
        currentTileTimeFormatter = new SimpleDateFormat(DateTimeHelper.chooseFormat(R.string.daily_detailed_time_pattern_ipad, R.string.daily_detailed_time_pattern_h24, context));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call inflates fragmentView and sets up rootView and wsiMap, which the init
        // steps below rely on.
        super.onCreateView(inflater, container, savedInstanceState);
        final ViewGroup topContainer = rootView.getControlBarHolder(1);
        topControlBarHeight = (topContainer!= null) ? topContainer.getHeight(): 0;

        // Order matters: initLayerMode at the end touches the seek bar controls, the settings
        // button constraint set, the quick pick views and the drop container, so every init that
        // finds those views must run first.
        initMapSettingsButton(fragmentView);

        initTimeTileFormatterZone();

        initWeatherSeekbar(fragmentView);

        initQuickPicks(fragmentView);
        initQuickPicksEdit(fragmentView);

        initFullScreenButton(fragmentView);
        initVideoAds(fragmentView);

        initSettingsTabs();
        initLayerMode(wsiMap.getRasterLoopTimes());

        updateStatusBarColor();
        setTimeDisplayMode(getPastFutureMode());
        return fragmentView;
    }

    @Override
    public void onCurrentLocationChanged(WSILocation location) {
        // The popup times follow the current location's time zone, so a new location changes the
        // zone of the formatter.
        initTimeTileFormatterZone();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clean up settings data
        removeSettingsTabs();
        playBtn = null;
        mapSettingsButton = null;
        // Leaving non-classic full screen through the button's own click restores the views full
        // screen had hidden; it must run before the button reference is nulled, since the click
        // handler uses it.
        if (isFullScreenMode && !isClassic) {
            fullScreenButton.callOnClick();
        }
        fullScreenButton = null;
        // The thumb listener holds this fragment, and is cleared so the seek bar does
        // not keep it after the view is gone.
        seekBar.setOnThumbTouchListener(null);
    }

    @Override
    protected void doStartFragment() {
        super.doStartFragment();
        // Location updates are only wanted while started; doStopFragment unregisters the same
        // listener.
        wsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).registerCurrentLocationChangeListener(this, false);
        // The button is null once the view is destroyed, so it is only shown again while a view
        // exists.
        if (mapSettingsButton != null) {
            mapSettingsButton.setVisibility(View.VISIBLE);
            updateQPVisibility();
        }
    }

    @Override
    protected void doStopFragment() {
        super.doStopFragment();
        wsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).unregisterCurrentLocationChangeListener(this);
        // Unchecking play fires its checked listener, which puts the layer back into static mode
        // so looping does not keep running while stopped.
        if (playBtn != null) {
            playBtn.setChecked(false);
        }
        layerTopShadowView.setVisibility(View.GONE);
        if (layerTopShadowViewClassic != null) {
            layerTopShadowViewClassic.setVisibility(View.GONE);
        }
        if (layerContainer != null) {
            layerContainer.setVisibility(View.GONE);
        }
        if (mapSettingsButton != null) {
            mapSettingsButton.setVisibility(View.GONE);
            mapSettingsButton.clearAnimation();
        }
        if (quickPicksView != null) {
            quickPicksView.setVisibility(View.GONE);
        }
        if (quickPicksEditView != null) {
            quickPicksEditView.setVisibility(View.GONE);
        }
        // The panel is hidden directly above without its slide, so the flag is reset to match the
        // views.
        isMapSettingsOpen = false;
    }

    @Override
    @NonNull
    public Context getContext() {
        // Narrows the base result to non-null: callers here get a context or an
        // IllegalStateException while the fragment is detached.
        if (super.getContext() == null) {
            throw new IllegalStateException("missing context");
        }
        return super.getContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adsExoPlayer != null) {
            // The callback is cleared before release so the player cannot call into the ad view
            // callbacks after this fragment is gone.
            adsExoPlayer.setAdCallback(null);
            adsExoPlayer.release();
        }
    }

    /**
     * Shows or hides every loop control in one go from the layer's looping support, then reapplies
     * the popup, legend padding, settings button margin, quick picks and time display mode that
     * depend on it.
     */
    private void initLayerMode(@Nullable WSIRasterLayerLoopTimes times) {
        isLoopingAvailable = getMapLayerSettings().isLoopingAvailable();
        int visibility = isLoopingAvailable ? View.VISIBLE : View.GONE;
        seekBarBackground.setVisibility(visibility); // seek bar shadow visibility
        playBtn.setVisibility(visibility);
        seekBar.setVisibility(visibility);
        nowLabel.setVisibility(visibility);
        nowLabelPoint.setVisibility(visibility);
        pastFutureBtn.setVisibility(visibility);
        updatePopUpVisibility();
        updateLegendPadding();
        updateMapSettingsButtonPosition();
        updateQPVisibility();
        setTimeDisplayMode(getPastFutureMode());

        if (isLoopingAvailable) {
            // Posted so the now label is placed after layout, when the seek bar and label widths
            // are measured.
            nowLabel.post(new RunnableUpdateNowLabelPosition(this, times));
        }
    }

    private void initWeatherSeekbar(final View rootView) {
        seekBar = Ui.viewById(rootView, R.id.weather_seekbar);
        popUpCarrotDown = Ui.viewById(rootView, R.id.popup);
        textViewPopUp = Ui.viewById(rootView, R.id.txt_popup);
        playBtn = Ui.viewById(rootView, R.id.play_pause_switcher);
        nowLabel = Ui.viewById(rootView, R.id.now_label);
        nowLabelPoint = Ui.viewById(rootView, R.id.now_label_point);
        seekBarConstraintLayout = Ui.viewById(rootView, R.id.map_weather_seekbar);
        pastFutureBtn = Ui.viewById(rootView, R.id.past_future_btn);

        // Each click advances the saved mode and applies it; setTimeDisplayMode may still narrow
        // it to what the current layer supports.
        if (pastFutureBtn != null) {
            pastFutureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTimeDisplayMode(getPastFutureMode().next());
                }
            });
        }
        final WSIMapRasterLayerOverlaySettings mapLayerSettings = getMapLayerSettings();
        // The page starts in static mode, so the play button's unchecked state matches the map.
        mapLayerSettings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC);

        playBtn.setHapticFeedbackEnabled(true);
        playBtn.setOnCheckedChangeListener(new PlayButtonCheckedChangeListener(mapLayerSettings));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Worked case: progress 25 of max 100 over a loop from 0 to 3,600,000 ms gives
                // curPrc 0.25 and a frame time of 900,000.
                double curPrc = (double) seekBar.getProgress() / seekBar.getMax();
                final WSIRasterLayerLoopTimes times = wsiMap.getRasterLoopTimes();
                if (times!= null) {
                    final long FrameMilli = (long) (times.startMilli + (times.endMilli - times.startMilli) * curPrc);
                    // sync up with loop animator
                    if (WSIMapRasterLayerDataDisplayMode.LOOPING != currentLayerDataDisplayMode) {
                        wsiMap.setActiveRasterLayerTilesTime(FrameMilli);
                    }
                    updateSeekBarPopup();
                    updateSeekBarTimeText(FrameMilli);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // stop animation and sync up to current seek progress
                if (playBtn.isChecked()) {
                    playBtn.performClick();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // This listener holds the fragment and is cleared in onDestroyView.
        seekBar.setOnThumbTouchListener(new SeekBarThumbTouchListener(this));
        nowLabel.setHapticFeedbackEnabled(true);
        nowLabel.setOnClickListener(new NowLabelClickListener(this, mapLayerSettings));

        seekBarBackground = Ui.viewById(seekBarConstraintLayout, R.id.background);
        // The seek bar background gets the shared touch listener so touches on it are handled
        // there rather than passed to the map beneath.
        if (seekBarBackground!= null) {
            seekBarBackground.setOnTouchListener(ConsumingTouchListener.INSTANCE);
        }
    }

    private void initMapSettingsButton(View rootView) {
        mapSettingsButton = Ui.viewById(rootView, R.id.layer_button);
        mapSettingsButtonConstraintSet = new ConstraintSet();
        mapSettingsConstraintLayout = Ui.viewById(rootView, R.id.map_settings_qp_holder);
        // The holder's constraints are copied once; later calls only change the button's bottom
        // margin on this copy and reapply it.
        mapSettingsButtonConstraintSet.clone(mapSettingsConstraintLayout);
        updateMapSettingsButtonPosition();
        mapSettingsButton.setOnClickListener(new MapSettingsButtonClickListener(this));
    }

    private void initQuickPicks(View rootView) {
        quickPicks = getQuickPicksSettings().getQuickPicks();
        quickPicksView = Ui.viewById(rootView, R.id.qp_view);
        quickPicksView.setQuickPicksOnClickListener(new QuickPickClickListener(this));

        quickPicksView.setQuickPickOnLongClickListener(new QuickPickLongClickListener(this));
        // Forces the first updateQPItems call to load the items into the view.
        wasQuickPicksChanged = true;
        updateQPItems();
    }

    /**
     * Places the name tooltip to the left of the quick picks bar, level with the pressed item;
     * screen y is shifted up by the top bars above the map.
     */
    private DataUtils.NNPair<Integer, Integer> calculateLocationForTooltip(View view) {
        // Measuring with zero specs (unspecified) gives the tooltip's measured width before it is
        // shown.
        qpTooltipView.measure(0, 0);
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        int viewY = pos[1];
        // Centres a shorter tooltip on the item: for an item 120 high and a tooltip 80 high the
        // offset is 20; a taller tooltip gets 0.
        int qpDiff = view.getHeight() > qpTooltipView.getHeight() ? (view.getHeight() - qpTooltipView.getHeight()) / 2 : 0;
        int locX, locY;
        locX = quickPicksView.getLeft() - qpTooltipView.getMeasuredWidth();
        locY = viewY - view.getMeasuredHeight() / 2 - getTopBarsHeight() + qpDiff;
        // In full screen or landscape the y is shifted down by the status bar height on the
        // classic theme and by one item height on the others.
        if (isFullScreenMode || isLandscape) {
            switch (wsiApp.getUITheme()) {
                case CLASSIC:
                    locY += statusBarHeight;
                    break;
                default:
                    locY += view.getMeasuredHeight();
            }
        }
        return new DataUtils.NNPair<>(locX, locY);
    }

    private void initQuickPicksEdit(View rootView) {
        WSIMapQuickPicksSettings settings = getQuickPicksSettings();
        quickPicksEditView = Ui.viewById(rootView, R.id.qp_edit_view);
        quickPickEditDropContainer = Ui.viewById(rootView, R.id.drop_area_container);
        quickPicksEditView.setDropAreaContainer(quickPickEditDropContainer);

        // The edit view is filled from the same sparse array the bar uses, so edits here and in
        // the bar share one collection.
        quickPicksEditView.addItems(quickPicks);

        quickPicksEditView.setQuickPickDragListener(new QuickPicksBaseView.QuickPickOnDragListener() {
            @Override
            public void OnDrag(int oldPosition, int newPosition) {
                // A move inside the edit view: the item leaves its old key and is stored under the
                // new one, then the whole collection is saved and the bar is marked for a rebuild.
                QuickPick removedItem = quickPicks.get(oldPosition);
                quickPicks.remove(oldPosition);
                quickPicks.put(newPosition, removedItem);
                settings.updateQuickPicks(quickPicks);
                wasQuickPicksChanged = true;
            }

            @Override
            public void OnDrag(QuickPick removedItem, int position) {
                // An item dropped in from outside the current set is stored under the drop
                // position and saved the same way.
                quickPicks.put(position, removedItem);
                settings.updateQuickPicks(quickPicks);
                wasQuickPicksChanged = true;
            }
        });

        quickPicksEditView.setQuickPickClearListener(new QuickPickClearListener(this, settings));

    }

    @Override
    public View onOpenGeoCalloutView(WSIMapView view, ArrayList<WSIMapCalloutInfo> callouts, Object data){
        // Only the first callout's data type decides; lightning, unknown and empty or null callout
        // lists leave the quick picks shown.
        boolean shouldHideQP = false;
        if (callouts != null && !callouts.isEmpty()) {
            GeoDataType geoDataType = callouts.get(0).dataType;
            if (geoDataType != GeoDataType.LIGHTNING && geoDataType != GeoDataType.UNKNOWN) {
                shouldHideQP = true;
            }
        }

        if (shouldHideQP) {
            forceFadeQuickPicks(true);
        }
        return super.onOpenGeoCalloutView(view, callouts, data);
    }

    @Override
    public void onMapReady(WSIMapView mapView) {
        super.onMapReady(mapView);
        // The settings button is shown once the map exists, together with the quick picks that
        // follow the current panel state.
        mapSettingsButton.setVisibility(View.VISIBLE);
        updateQPVisibility();
    }

    @Override
    public void onDismissGeoCalloutView(View calloutView, Object customPayload) {
        super.onDismissGeoCalloutView(calloutView, customPayload);
        forceFadeQuickPicks(false);
    }

    private void forceFadeQuickPicks(boolean hide) {
        // Fades only alpha over 100 ms; visibility is left as updateQPVisibility set it.
        quickPicksView.animate().alpha(hide ? 0 : 1).setDuration(100);
        quickPicksEditView.animate().alpha(hide ? 0 : 1).setDuration(100);
        mapSettingsButton.animate().alpha(hide ? 0 : 1).setDuration(100);
    }

    private WSIMapQuickPicksSettings getQuickPicksSettings() {
        return wsiApp.getSettingsManager().getSettings(WSIMapQuickPicksSettings.class);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSettingsTabs() {
        layerContainer = Ui.viewById(rootView, R.id.layer_selector_container);
        layerTopShadowView = Ui.viewById(rootView, R.id.layer_top_shadow);
        layerTopShadowView.setOnTouchListener(ConsumingTouchListener.INSTANCE);
        // Only the classic layout has the second shadow view, so layerTopShadowViewClassic stays
        // null on other themes and its users check for null.
        if (isClassic) {
            layerTopShadowViewClassic = Ui.viewById(rootView, R.id.layer_top_shadow_ad);
            layerTopShadowViewClassic.setOnTouchListener(ConsumingTouchListener.INSTANCE);
        }


        final TabLayout tabbar = Ui.viewById(layerContainer, R.id.map_layer_tabs);
        final ViewPager viewPager = Ui.viewById(layerContainer, R.id.layer_view_pager);
        // When the pager already has an adapter, that one is reused and the map-type listener is
        // not attached again here.
        if (viewPager.getAdapter() == null) {
            mapSettingsPagerAdapter = new MapSettingsPagerAdapter(Objects.requireNonNull(getActivity()).getSupportFragmentManager(), getContext(), settingsMode);
            mapSettingsPagerAdapter.setOnMapTypeChangedListener(onMapTypeChangedListener);
            viewPager.setAdapter(mapSettingsPagerAdapter);
        } else {
            mapSettingsPagerAdapter = (MapSettingsPagerAdapter) viewPager.getAdapter();
        }
        // setupWithViewPager creates the tabs from the adapter, and customizeTabSettings must come
        // after it to replace each tab's view.
        tabbar.setupWithViewPager(viewPager);
        customizeTabSettings(tabbar, mapSettingsPagerAdapter);
    }

    /**
     * Undoes the tab selection and page change listeners added in initSettingsTabs and
     * customizeTabSettings; both views are looked up again and null-checked.
     */
    private void removeSettingsTabs() {
        if (layerContainer != null) {
            final TabLayout tabbar = Ui.viewById(layerContainer, R.id.map_layer_tabs);
            if (tabbar != null) {
                tabbar.clearOnTabSelectedListeners();
            }

            final ViewPager viewPager = Ui.viewById(layerContainer, R.id.layer_view_pager);
            if (viewPager != null) {
                viewPager.clearOnPageChangeListeners();
            }
        }
    }

    @Override
    public void setFullScreenMargin(int leftMargin, int topMargin) {
        // Only acts while the button exists; the attribution is anchored top right with the same
        // top margin, and the logo is placed again after the button's layout pass.
        if (fullScreenButton != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fullScreenButton.getLayoutParams();
            params.setMargins(leftMargin, topMargin, 0, 0);
            fullScreenButton.requestLayout();
            if (wsiMap != null) {
                wsiMap.setAttributionGravityMargins(Gravity.TOP | Gravity.RIGHT, 40, topMargin, 0, 0);
                fullScreenButton.post(new RunnableLocateMapboxLogo(this));
            }
        }
    }

    /**
     * Applying a constraint set also applies the visibility stored in it, so the ad view's current
     * visibility is saved first and put back after.
     */
    private void setVideoAdPlayerGravity() {
        if (simpleExoPlayerView != null) {
            final int oldVisibility = simpleExoPlayerView.getVisibility();
            if (isLandscape) {
                mapConstraintSetLandscape.applyTo(mapAdConstraintLayout);
            } else {
                mapConstraintSetPortrait.applyTo(mapAdConstraintLayout);
            }
            simpleExoPlayerView.setVisibility(oldVisibility);
        }
    }

    public void updateViewsVisibilityAccordingToFullScreenMode() {
        // Full screen and landscape both hide the page chrome; each theme then hides its own set
        // of holders.
        final int visibility = isFullScreenMode || isLandscape ? View.GONE : View.VISIBLE;
        switch (wsiApp.getUITheme()) {
            case CLASSIC: {
                View control_buttons_top_holder = Ui.viewById(rootView, R.id.application_root_view_controlbar_top_holder);
                // The classic top control bar is pushed down by the status bar height in full
                // screen and sits at 0 otherwise; its new params are wrapped as RelativeLayout
                // params.
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(control_buttons_top_holder.getLayoutParams());
                layoutParams.setMargins(0, !isFullScreenMode ? 0 : statusBarHeight, 0, 0);
                control_buttons_top_holder.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams));
                View adTopView = Ui.viewById(rootView, R.id.application_root_view_advertising_top_holder);
                if (adTopView != null) {
                    // Visibility changes are posted 100 ms later rather than applied at once.
                    adTopView.postDelayed(new RunnableSetVisibility(adTopView, visibility), 100);
                }
            }
            break;
            case CAROUSEL:
            case PHOTO: {
                View location_bar_holder = Ui.viewById(rootView, R.id.location_bar_holder);
                location_bar_holder.setVisibility(visibility);
                setVisibilityForTopOrBottomAd(visibility);
                break;
            }
            case SCROLL: {
                Ui.viewById(rootView, R.id.application_root_view_top_holder).setVisibility(visibility);
                setVisibilityForTopOrBottomAd(visibility);
                View application_tab_bottom_holder = Ui.viewById(rootView, R.id.application_tab_bottom_holder);
                // The bottom tab bar is also hidden when settingsMode is 3, independent of
                // orientation.
                int localVisibility = (isFullScreenMode || (settingsMode == 3)) ? View.GONE : View.VISIBLE;
                application_tab_bottom_holder.postDelayed(new RunnableSetVisibility(application_tab_bottom_holder, localVisibility), 100);

                updateLegendPadding();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The ad lives either in the bottom ads holder or in the top holder, and only the one in use
     * is hidden or shown.
     */
    private void setVisibilityForTopOrBottomAd(int visibility) {
        if (hasBottomAd) {
            View ads_holder = Ui.viewById(rootView, R.id.ads_holder);
            ads_holder.postDelayed(new RunnableSetVisibility(ads_holder, visibility), 100);
        } else {
            View holder = Ui.viewById(rootView, R.id.application_root_view_top_holder);
            holder.postDelayed(new RunnableSetVisibility(holder, visibility), 100);
        }
    }

    private void animateMapSettingsButton() {
        // The animated icon is picked from the state before onMapSettingsButtonClick flips the
        // flag; the drawable must be animatable for the cast.
        mapSettingsButton.setImageResource(isMapSettingsOpen ? R.drawable.avd_close_more : R.drawable.avd_more_close);
        ((Animatable) mapSettingsButton.getDrawable()).start();
    }

    private void animateTopShadow() {
        // In full screen the shadow is left untouched.
        if (isFullScreenMode) {
            return;
        }
        layerTopShadowView.clearAnimation();
        // The alpha target comes from the flag before the toggle, while the listener reads the
        // flag when each callback fires.
        layerTopShadowView.animate().alpha(isMapSettingsOpen ? 0 : 1).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!isMapSettingsOpen) {
                    layerTopShadowView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isMapSettingsOpen) {
                    layerTopShadowView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    private void animateTopShadowClassic() {
        if (isFullScreenMode) {
            return;
        }

        layerTopShadowViewClassic.clearAnimation();
        layerTopShadowViewClassic.animate().alpha(isMapSettingsOpen ? 0 : 1).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The classic shadow is only made visible in portrait, matching
                // onConfigurationChanged, which hides it in landscape.
                if (!isMapSettingsOpen && !isLandscape) {
                    layerTopShadowViewClassic.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isMapSettingsOpen) {
                    layerTopShadowViewClassic.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * The animation is chosen from the state before the toggle in onMapSettingsButtonClick. The
     * listener runs during drawing, after the toggle, so it sees the new state: opening shows the
     * container when the slide starts, closing hides it when the slide ends.
     */
    private void changeVisibilitySettingsContainer() {
        layerContainer.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), isMapSettingsOpen ? R.anim.slide_out_to_bottom : R.anim.slide_in_from_bottom);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isMapSettingsOpen) {
                    layerContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isMapSettingsOpen) {
                    layerContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layerContainer.startAnimation(animation);
    }

    /**
     * Keeps at most one layer pick selected: every other type 0 pick is deselected and redrawn,
     * while overlay picks keep their state.
     */
    private void disableOtherLayers(QuickPick selectedItem) {
        for (int i = 0; i < quickPicks.size(); i++) {
            int key = quickPicks.keyAt(i);
            QuickPick quickPick = quickPicks.get(key);
            if (quickPick.getType() == 0 && !quickPick.equals(selectedItem)) {
                quickPick.setSelected(false);
                quickPicksView.updateItemBackground(key, quickPick.isSelected());
            }
        }
    }

    private WSIMapGeoDataOverlaySettings getMapOverlaySettings() {
        // Overlay settings are looked up per settingsMode, so this page edits the overlay set of
        // its own mode.
        return WSIApp.from(getContext()).getSettingsManager().getMapSettings(WSIMapGeoDataOverlaySettings.class, settingsMode);
    }

    private void customizeTabSettings(TabLayout layout, MapSettingsPagerAdapter tabAdapter) {
        for (int i = 0; i < layout.getTabCount(); i++) {
            TabLayout.Tab tab = layout.getTabAt(i);
            if (tab != null) {
                // Every tab gets a custom view with its page title; only the selected tab starts
                // white, and the listener below switches white and light grey as the selection
                // moves.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.map_layer_tab, null);
                TextView tabView = Ui.viewById(view, R.id.tab);
                tabView.setText(tabAdapter.getPageTitle(i));
                if (tab.isSelected()) {
                    tabView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
                tab.setCustomView(view);
            }
        }
        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabView = Ui.viewById(view, R.id.tab);
                    tabView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabView = Ui.viewById(view, R.id.tab);
                    tabView.setTextColor(ContextCompat.getColor(getContext(), R.color.standardLightGreyColor));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Maps a time to seek bar progress: with start 0, duration 3,600,000, max 100 and frame
     * 900,000 it returns 25; callers make sure duration is not 0.
     */
    private int getProgress(final long frameMilli, final long startMilli, final double duration) {
        return (int) Math.round((frameMilli - startMilli) * seekBar.getMax() / duration);
    }

    private void initFullScreenButton(View contentView) {
        fullScreenButton = Ui.viewById(contentView, R.id.full_screen_button);
        // Classic navigates to toggle full screen, the other themes update views in place.
        fullScreenButton.setOnClickListener(isClassic ? fullScreenBtnListenerClassic : fullScreenBtnListener);
        setVisibilityForFullScreenButton(View.VISIBLE);
        updateFullScreenButtonImage();
    }

    private void setVisibilityForFullScreenButton(int visibility){
        if (fullScreenButton != null){
            // The requested visibility is combined with the theme rule, so a VISIBLE request can
            // still give GONE.
            boolean isVisible= isClassic      // classic: only on the home page in portrait
                    ? (destinationEndPoint == DestinationEndPoint.HOME) && !isLandscape
                    : !isLandscape;      // other themes: in portrait
            fullScreenButton.setVisibility(isVisible && (visibility== View.VISIBLE) ? View.VISIBLE : View.GONE);
        }
    }

    private void updatePlayWeatherButton() {
        // Syncs the play switch with the map's data display mode; setChecked only fires the
        // checked listener when the state actually changes.
        playBtn.setChecked(WSIMapRasterLayerDataDisplayMode.LOOPING == currentLayerDataDisplayMode);
    }

    private void setFrameToNowTime() {
        // Resetting the hash makes the next frame change count as a new loop, which repositions
        // the now label and moves the progress.
        prevLoopHash = 0;
        wsiMap.setActiveRasterLayerTilesTime(System.currentTimeMillis());

        if (seekBar != null) {
            // Now sits at the right end of a past loop and the left end of a future loop;
            // past-and-future leaves the progress for the next frame callback to set.
            switch (getPastFutureMode()) {
                case PAST:
                    seekBar.setProgress(seekBar.getMax());
                    break;
                case FUTURE:
                    seekBar.setProgress(0);
                    break;
            }
        }
    }

    void updateSeekBarPopup() {
        updatePopUpPosition();
        updatePopUpVisibility();
        seekBar.updateThumbIcon();
    }

    private void updatePopUpPosition() {
        // Centres the caret on the thumb: a thumb centre of 300 and a caret 24 wide give a start
        // margin of 288.
        Rect bounds = seekBar.getThumb().getBounds();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) popUpCarrotDown.getLayoutParams();
        layoutParams.setMarginStart(bounds.centerX() - popUpCarrotDown.getMeasuredWidth() / 2);
        popUpCarrotDown.setLayoutParams(layoutParams);
    }

    private void updatePopUpVisibility() {
        // The popup stays hidden while the settings panel is open or the layer cannot loop.
        if (isMapSettingsOpen || !isLoopingAvailable) {
            popUpCarrotDown.setVisibility(View.GONE);
            textViewPopUp.setVisibility(View.GONE);
            return;
        }

        textViewPopUp.setVisibility(View.VISIBLE);
        // Clearing the listener keeps an earlier fade's end handler from setting the view GONE
        // after it has been shown again.
        textViewPopUp.animate().alpha(1f).setListener(null);
        textViewPopUp.clearAnimation();
        textViewPopUp.removeCallbacks(fadeOutAction);
        textViewPopUp.postDelayed(fadeOutAction, TIME_FADEOUT_POP_UP);

        popUpCarrotDown.setVisibility(View.VISIBLE);
        popUpCarrotDown.animate().alpha(1f).setListener(null);
        popUpCarrotDown.clearAnimation();
        popUpCarrotDown.removeCallbacks(fadeOutAction);
        popUpCarrotDown.postDelayed(fadeOutAction, TIME_FADEOUT_POP_UP);
    }

    private void updateSeekBarTimeText(long time) {
        // A time of 0 means no frame time and shows a fixed text instead of a formatted date.
        if (0 != time) {
            textViewPopUp.setText(currentTileTimeFormatter.format(new Date(time)));
        } else {
            textViewPopUp.setText(R.string.no_current_time_text);
        }
    }

    private void initTimeTileFormatterZone() {
        WSILocation location = wsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).getCurrentLocation();
        // Without a current location the formatter keeps whatever zone it had.
        if (location != null) {
            TimeZone timeZone = TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneID(location.getGeoPoint().latitude, location.getGeoPoint().longitude));
            currentTileTimeFormatter.setTimeZone(timeZone);
        }
    }

    /**
     * Marks now on the seek bar with the secondary progress and the now label; without loop times
     * the mark sits at 50, and only values above 100 are capped.
     */
    void updateNowLabelPosition(@Nullable WSIRasterLayerLoopTimes times) {
        int seekPos;
        if (times!= null){
            final double duration = times.endMilli - times.startMilli;
            seekPos = getProgress(System.currentTimeMillis(), times.startMilli, duration);
        }
        else {
            seekPos = 50;
        }
        if (seekPos > 100) {
            seekPos = 100;
        }
        seekBar.setSecondaryProgress(seekPos);
        nowLabel.setVisibility(View.VISIBLE);
        nowLabelPoint.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) nowLabel.getLayoutParams();
        // Worked case: width 1000, paddings 20 and 20, position 40 of max 100 and a label 60 wide
        // give 960 × 40 / 100 − 30 + 20 = 374.
        layoutParams.setMarginStart((seekBar.getMeasuredWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * seekPos / seekBar.getMax() - nowLabel.getMeasuredWidth() / 2 + seekBar.getPaddingLeft());
        nowLabel.setLayoutParams(layoutParams);
    }

    private void updateFullScreenButtonImage() {
        final int imageId = isFullScreenMode ? R.drawable.ic_collapse_map : R.drawable.ic_expand_map;
        final Drawable drawable = ContextCompat.getDrawable(getContext(), imageId);
        fullScreenButton.setImageDrawable(drawable);
    }

    /**
     * Each pick recomputes its selected state from the current settings before its background is
     * redrawn, so the bar matches changes made in the settings panel.
     */
    private void updateQPItemsState() {
        for (int i = 0; i < quickPicks.size(); i++) {
            int key = quickPicks.keyAt(i);
            QuickPick quickPick = quickPicks.get(key);
            quickPick.updateSelectedStates(getContext());
            quickPicksView.updateItemBackground(key, quickPick.isSelected());
        }
    }

    /**
     * The items are only reloaded after an edit, then their states are refreshed every time.
     */
    private void updateQPItems() {
        if (wasQuickPicksChanged) {
            quickPicksView.addItems(quickPicks);
            wasQuickPicksChanged = false;
        }
        updateQPItemsState();
    }

    private void updateLegendPadding() {
        Resources resources = getResources();
        int top = (int) resources.getDimension(R.dimen.legend_padding_top);
        int bottom = (int) resources.getDimension(R.dimen.legend_padding_bottom);
        int sides = (int) resources.getDimension(R.dimen.legend_padding_start_end);
        // When the layer cannot loop, the seek bar height is added to the open-panel paddings so
        // the legend keeps clear of the space the hidden bar leaves.
        int bottomPaddingPlayStopBtn = !isLoopingAvailable ? (int) resources.getDimension(R.dimen.map_seekbar_height) : 0;
        switch (wsiApp.getUITheme()) {
            case CLASSIC:
                int classicOffsets = (int) resources.getDimension(R.dimen.legend_padding_bottom_full_screen_classic) + bottomPaddingPlayStopBtn;
                // Classic and scroll pad the legend above the open panel in full screen or
                // landscape, only by the seek bar height when the panel is open without looping,
                // and by the normal bottom otherwise.
                if ((isFullScreenMode || isLandscape) && isMapSettingsOpen) {
                    legendHolder.setPadding(sides, top, sides, classicOffsets);
                } else if (!isLoopingAvailable && isMapSettingsOpen) {
                    legendHolder.setPadding(sides, top, sides, bottomPaddingPlayStopBtn);
                } else {
                    legendHolder.setPadding(sides, top, sides, bottom);
                }
                break;
            case PHOTO:
            case CAROUSEL:
                // Photo and carousel choose the open-panel offset by where the ad sits: the
                // bottom-ad dimension in portrait outside full screen with a bottom ad, the top-ad
                // one otherwise.
                int carouselOffset = (int) ((!isFullScreenMode && !isLandscape && hasBottomAd) ? resources.getDimension(R.dimen.legend_padding_bottom_full_screen_carousel_ad_bottom) : resources.getDimension(R.dimen.legend_padding_bottom_full_screen_carousel_ad_top)) + bottomPaddingPlayStopBtn;
                if (isMapSettingsOpen) {
                    legendHolder.setPadding(sides, top, sides, carouselOffset);
                } else {
                    legendHolder.setPadding(sides, top, sides, bottom);
                }
                break;
            case SCROLL:
                int scrollOffsets = (int) resources.getDimension(R.dimen.legend_padding_bottom_full_screen) + bottomPaddingPlayStopBtn;

                if ((isFullScreenMode || isLandscape) && isMapSettingsOpen) {
                    legendHolder.setPadding(sides, top, sides, scrollOffsets);
                } else if (!isLoopingAvailable && isMapSettingsOpen) {
                    legendHolder.setPadding(sides, top, sides, bottomPaddingPlayStopBtn);
                } else {
                    legendHolder.setPadding(sides, top, sides, bottom);
                }
                break;
        }
    }

    private void updateQPVisibility() {
        boolean quickPicksVisibility = false, quickPicksEditVisibility = false;
        // The bar shows only with the panel closed and at least one pick; the edit view and drop
        // area show only in portrait with the panel open, so landscape with the panel open shows
        // neither.
        quickPicksVisibility = !isMapSettingsOpen && quickPicks.size() > 0;
        quickPicksEditVisibility = !isLandscape && isMapSettingsOpen;

        quickPicksView.setVisibility(quickPicksVisibility ? View.VISIBLE : View.GONE);
        quickPicksEditView.setVisibility(quickPicksEditVisibility ? View.VISIBLE : View.GONE);
        quickPickEditDropContainer.setVisibility(quickPicksEditVisibility ? View.VISIBLE : View.GONE);
    }

    /**
     * A theme without a case yields 0.
     */
    private int getTopBarsHeight() {
        int offset = 0;
        switch (wsiApp.getUITheme()) {
            case PHOTO:
                // Photo sums the top ad holder and location bar heights in portrait outside full
                // screen.
                offset = !isFullScreenMode && !isLandscape
                        ? getHeightSumOfRootViewChilds(
                                R.id.application_root_view_advertising_top_holder,
                                R.id.location_bar_holder)
                        : 0;
                break;
            case SCROLL:
                // Scroll uses the top holder height in portrait outside full screen or whenever
                // the ad is at the bottom, and the status bar height otherwise.
                offset = (!isFullScreenMode && !isLandscape) || hasBottomAd ? getHeightSumOfRootViewChilds(R.id.application_root_view_top_holder) : statusBarHeight;
                break;
            case CLASSIC:
                offset = (isFullScreenMode || isLandscape) ? statusBarHeight : 0;
                break;
        }
        return offset;
    }

    @Override
    protected int getLayoutId() {
        // Classic has its own layout, which is the one holding the second top shadow view.
        return isClassic ? R.layout.fragment_map_classic : R.layout.fragment_map;
    }

    @Override
    protected void setMapAttributionPosition() {
        locateMapboxLogo();
    }

    /**
     * Landscape always uses the status bar height. In portrait the photo theme adds an offset only
     * in full screen mode.
     */
    @Override
    protected int getMapboxLogoTopOffset() {
        int offset = 0;
        if (isLandscape) {
            offset = statusBarHeight;
        } else {
            switch (wsiApp.getUITheme()) {
                case SCROLL:
                    offset = isFullScreenMode ? statusBarHeight : getHeightSumOfRootViewChilds(R.id.location_bar_holder);
                    break;
                case CLASSIC:
                    offset = isFullScreenMode ? statusBarHeight : topControlBarHeight;
                    break;
                case PHOTO:
                    if (isFullScreenMode) {
                        offset = getHeightSumOfRootViewChilds(R.id.location_bar_holder) + statusBarHeight;
                    }
                    break;
                default:
                    break;
            }
        }

        return offset;
    }

    @Override
    protected void updateAdHolderVisibility() {
        super.updateAdHolderVisibility();
        // Full screen always hides the ad holder, whatever the base decided.
        if (isFullScreenMode && adHolder != null) {
            adHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the map settings button up by the bottom margin that the theme, the orientation, the
     * full-screen mode and the open settings call for.
     */
    private void updateMapSettingsButtonPosition() {
        mapSettingsButtonConstraintSet.setMargin(R.id.layer_button, ConstraintSet.BOTTOM,
                Math.round(getMapSettingBtnBottomMargin()));
        mapSettingsButtonConstraintSet.applyTo(mapSettingsConstraintLayout);
    }

    /**
     * Bottom margin of the settings button in pixels for the current theme and state; the caller
     * rounds it.
     */
    float getMapSettingBtnBottomMargin() {
        Resources res = getResources();
        int heightToReduce = 0;
        final boolean isScrollTheme = wsiApp.getUITheme() == UITheme.SCROLL;
        // With looping unavailable and the panel closed, the seek bar height is subtracted so the
        // button drops into the space the hidden bar would take.
        if (!isLoopingAvailable && !isMapSettingsOpen){
            heightToReduce = (int) getResources().getDimension(R.dimen.map_seekbar_height);
        }
        if (isLandscape) {
            // In landscape the open panel uses the scrolling open margin for the scroll theme and
            // the classic open margin for all other themes.
            return isMapSettingsOpen ? res.getDimension(isScrollTheme ? R.dimen.map_setting_btn_bottom_margin_open_scrolling : R.dimen.map_setting_btn_bottom_margin_open_classic) :
                    res.getDimension(R.dimen.map_setting_btn_bottom_margin_land) - heightToReduce;
        }

        switch (wsiApp.getUITheme()) {
            case CLASSIC:

                // Classic uses the open margin only when both full screen and the panel are open.
                return (isFullScreenMode && isMapSettingsOpen) ? res.getDimension(R.dimen.map_setting_btn_bottom_margin_open_classic) :
                        res.getDimension(R.dimen.map_setting_btn_bottom_margin_classic) - heightToReduce;
            case SCROLL:
                if (isFullScreenMode && isMapSettingsOpen) {
                    return res.getDimension(R.dimen.map_setting_btn_bottom_margin_open_scrolling);
                } else if (isFullScreenMode) {
                    return res.getDimension(R.dimen.map_setting_btn_bottom_margin_scrolling_expand) - heightToReduce;
                } else {
                    return res.getDimension(R.dimen.map_setting_btn_bottom_margin_scrolling) - heightToReduce;
                }
            case PHOTO:
            case CAROUSEL:
            default:
                // Photo, carousel and other themes use the classic open margin whenever the panel
                // is open, and pick the closed margin by full screen and ad position.
                if (isMapSettingsOpen) {
                    return res.getDimension(R.dimen.map_setting_btn_bottom_margin_open_classic);
                } else if (isFullScreenMode) {
                    return res.getDimension(R.dimen.map_setting_btn_bottom_margin_scrolling_expand) - heightToReduce;
                } else {
                    return res.getDimension(hasBottomAd ? R.dimen.map_setting_btn_bottom_margin_bottom_ad : R.dimen.map_setting_btn_bottom_margin_no_ad) - heightToReduce;
                }
        }
    }

    private void initVideoAds(View rootView) {
        WSIApp app = WSIApp.from(getActivity());

        PageConfiguration pageConfig = app.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getPagesConfiguration().getPageConfiguration(DestinationEndPoint.MAP.getStrID());

        // Video ads are set up only when the page config asks for them and an ad URL is set;
        // otherwise the ad fields stay null and the ad code paths skip them.
        if (pageConfig != null && pageConfig.getVideoAd() != 0) {

            final String videoAdsURL = wsiApp.getSettingsManager()
                    .getSettings(WSIAppAdvertisingSettings.class).getVideoAdsURL();

            if (TextUtils.isEmpty(videoAdsURL)) {
                return;
            }

            simpleExoPlayerView = Ui.viewById(rootView, R.id.fragment_video_ad_content);

            adsExoPlayer = new AdsExoPlayer(rootView.getContext(), videoAdsURL);
            adsExoPlayer.setAdCallback(videoAdPlayerCallback);

            // video ad mode 1 plays muted
            if (pageConfig.getVideoAd() == 1) {
                adsExoPlayer.setVolume(0);
            }
            mapAdConstraintLayout = Ui.viewById(rootView, R.id.fragment_video_ad_content_holder);

            // Portrait constraints are copied from the inflated holder, landscape ones from a
            // separate layout, for setVideoAdPlayerGravity to switch between.
            mapConstraintSetPortrait.clone(mapAdConstraintLayout);
            mapConstraintSetLandscape.clone(wsiApp, R.layout.fragment_map_ads_landscape);

            adsExoPlayer.init(simpleExoPlayerView);
        }
    }

    /**
     * The photo case ends with the break after its block, so it does not fall into the scroll and
     * classic cases.
     */
    void updateMapViewMargins() {
        int top = 0;
        switch (wsiApp.getUITheme()) {
            case PHOTO: {
                View location_page_root_view = Ui.viewById(rootView, R.id.application_root_view_page_header);
                if (!isFullScreenMode && (location_page_root_view != null)) {
                    top += location_page_root_view.getHeight();
                }
            }
            break;
            case SCROLL:
            case CLASSIC:
                // Scroll and classic offset the map by the status bar in full screen and by the
                // top control bar otherwise.
                top += isFullScreenMode ? statusBarHeight : topControlBarHeight;
                break;
            default:
                // Other themes offset the map by the top ad holder only while it is visible.
                View adTopView = Ui.viewById(rootView, R.id.application_root_view_advertising_top_holder);
                if (adTopView != null && adTopView.getVisibility() == View.VISIBLE) {
                    top += adTopView.getHeight();
                }
                break;
        }

        setMapViewMargin(0, top, 0, 0);
    }

    /**
     * Maps the local mode to the map's time display mode by ordinal: PAST 0, FUTURE 1, PAST_FUTURE
     * 2.
     */
    private static WSIMapRasterLayerTimeDisplayMode TimeModeFromTable(final PastFutureLoopMode pastFutureLoopMode){

        final WSIMapRasterLayerTimeDisplayMode[] ModeFromEnum = {
            WSIMapRasterLayerTimeDisplayMode.PAST,
            WSIMapRasterLayerTimeDisplayMode.FUTURE,
            WSIMapRasterLayerTimeDisplayMode.PAST_FUTURE };
        return ModeFromEnum[pastFutureLoopMode.ordinal()];
    }

    /**
     * Value passed as the second argument of setRasterLayerFrameLoopingSpeed, by ordinal: 5000 for
     * past or future, 10000 for past and future.
     */
    private static long DelayFromTable(final PastFutureLoopMode pastFutureLoopMode){
        final long[] dTable = { 5000, 5000, 10000 };
        return dTable[pastFutureLoopMode.ordinal()];
    }

    private void setTimeDisplayMode(PastFutureLoopMode pastFutureLoopMode) {
        // The requested mode is saved before it is narrowed, so the stored choice survives a layer
        // that cannot show it.
        getPreferences().edit().putString(LOOP_MODE_KEY, pastFutureLoopMode.name()).apply();
        final WSIMapRasterLayerOverlaySettings overlay = getMapLayerSettings();
        final Layer layer = overlay.getCurrentLayer();
        boolean isFutureMode = LayerTimeDisplayMode.FUTURE.supported(layer, overlay);
        boolean isPastMode = LayerTimeDisplayMode.PAST.supported(layer, overlay);
        // A layer without future data is forced to PAST; one with future but no past data is
        // forced to FUTURE; only a layer with both keeps the requested mode.
        if (!isFutureMode) {
            pastFutureLoopMode = PastFutureLoopMode.PAST;
        } else if (!isPastMode) {
            pastFutureLoopMode = PastFutureLoopMode.FUTURE;
        }

        if (pastFutureBtn != null) {
            pastFutureBtn.setBackgroundResource(pastFutureLoopMode.image());
        }
        if (wsiMap != null) {
            wsiMap.setActiveRasterLayerTimeDisplayMode(TimeModeFromTable(pastFutureLoopMode));
            wsiMap.setRasterLayerFrameLoopingSpeed(-1, DelayFromTable(pastFutureLoopMode), 500, 500);
        }
    }

    /**
     * Logs once per loop, at frame 0, the time since the previous loop start and the bytes
     * received since then, and moves both baselines forward.
     */
    private void debugLooping(int frameIdx) {
        final long mSec = System.currentTimeMillis();
        com.weather.pangea.animation.Animator anim = wsiMap.getLoopAnimator();
        if (frameIdx == 0) {
            long rcvBytes = TrafficStats.getUidRxBytes(Process.myUid());
            Log.d("TWC", "Loop delta=" + (mSec-prevStartMilli) + " #Frames=" + anim.getFrameCount() + " PeriodMin=" + anim.getPeriodPerFrame()/(60*1000L) + " PlayRateMilli=" + anim.getPlayRate()  + " NetRcvBytes=" + (rcvBytes-prevRcvBytes));
            prevRcvBytes = rcvBytes;
            prevStartMilli = mSec;
        }
    }

    private void debugLoopingStart() {
        prevStartMilli = System.currentTimeMillis();
        prevRcvBytes = TrafficStats.getUidRxBytes(Process.myUid());
    }

    /**
     * Moves the seek bar to the current frame; null loop times or a zero duration are skipped,
     * since getProgress divides by the duration.
     */
    private void setWeatherSeekBarProgress(long currentFrameTime, @Nullable WSIRasterLayerLoopTimes times) {
        if (times == null) {
            return;
        }
        final double duration = times.endMilli - times.startMilli;
        if (duration == 0.0) {
            return;
        }
        final int pos = getProgress(currentFrameTime, times.startMilli, duration);
        // A different loop-times hash marks a new loop, which also repositions the now label when
        // looping is available.
        boolean newLoop = prevLoopHash != times.hashCode();
        if (newLoop) {
            prevLoopHash = times.hashCode();
            if (isLoopingAvailable) {
                updateNowLabelPosition(times);
            }
        }
        // Progress is set on a new loop or while looping; in static mode the user's seek position
        // is left alone.
        if (newLoop || currentLayerDataDisplayMode == WSIMapRasterLayerDataDisplayMode.LOOPING) {
            SimpleDateFormat formatter = new SimpleDateFormat("EEE HH:mm Z");
            ALog.d.memory(this, getContext(),
            "Loop setFrame progress=",pos," startTm=",formatter.format(times.startMilli)," frameTm=",formatter.format(currentFrameTime)
            ," enddTm=",formatter.format(times.endMilli)," frameIdx=",wsiMap.getFrameIndexAt(currentFrameTime)
            ," frameCnt=",wsiMap.getFrameCount());
            seekBar.setProgress(pos);
        }
        // A frame within one step of now shows the current time: with a 300,000 ms step, a frame
        // 180,000 ms old shows now rather than its own time.
        long CurrFrameTime = (Math.abs(System.currentTimeMillis() - currentFrameTime) <= times.stepMilli) ? System.currentTimeMillis() : currentFrameTime;
        updateSeekBarTimeText(CurrFrameTime);
    }

    @Override
    public void onActveRasterLayerLoopTimesChanged(WSIRasterLayerLoopTimes times) {

        // Loop times with a start of 0 or below are ignored.
        if (times.startMilli>0) {
            initLayerMode(times);
            // Only the first valid loop after a layer change jumps to now; later updates of the
            // same layer keep the user's frame.
            if (newLayer) {
                setFrameToNowTime();
                newLayer = false;
            }
        }
    }

    @Override
    public void onActiveRasterLayerChanged(final WSIMapRasterLayer layer) {
        setTimeDisplayMode(getPastFutureMode());
        // The frame is moved to now at once, and newLayer makes the first real loop times for the
        // new layer do it again.
        setFrameToNowTime();
        newLayer = true;
    }

    @Override
    public void onActiveRasterLayerDataDisplayModeChanged(final WSIMapRasterLayerDataDisplayMode layerDataDisplayMode) {
        // Resets the baselines that debugLooping measures from.
        debugLoopingStart();
        super.onActiveRasterLayerDataDisplayModeChanged(layerDataDisplayMode);
        // The play switch is synced after the base handler has run.
        updatePlayWeatherButton();
        mapView.getWSIMap().updateMapOverlaysVisibility(mapView);
    }

    @Override
    public void onActiveRasterLayerTimeDisplayModeChanged(final WSIMapRasterLayerTimeDisplayMode layerTimeDisplayMode) {
        super.onActiveRasterLayerTimeDisplayModeChanged(layerTimeDisplayMode);
        setTimeDisplayMode(getPastFutureMode());
        // reset to now
        setFrameToNowTime();
    }

    @Override
    public void onActiveRasterLayerTilesFrameChanged(int frameIndex, int frameCount, long currentFrameTime, @Nullable WSIRasterLayerLoopTimes times) {
        // Without loop times the seek bar is not moved, but overlay visibility is still refreshed.
        if (times != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("EEE hh:mm Z");
            MLog.d.memory(this, getContext(), "frame changed idx=", frameIndex, " frameCnt=", frameCount ," frameTm=" ,formatter.format(currentFrameTime));
            setWeatherSeekBarProgress(currentFrameTime, times);
        }
        mapView.getWSIMap().updateMapOverlaysVisibility(mapView);
    }

    // The handlers that the listener classes beside this fragment call.

    void onFullScreenButtonClick(View view) {
        // The flag is flipped first because every update below reads it.
        isFullScreenMode = !isFullScreenMode;
        if (mapView != null) { // close all callouts when toggling full screen mode
            mapView.closeCallouts();
        }
        fullScreenButton.setImageDrawable(isFullScreenMode ? ContextCompat.getDrawable(getContext(), R.drawable.ic_collapse_map) : ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_map));
        updateStatusBarColor();
        updateViewsVisibilityAccordingToFullScreenMode();
        updateMapSettingsButtonPosition();
        updateQPVisibility();
        updateFullScreenButtonImage();
        updateMapViewMargins();
        locateMapboxLogo();
    }

    void onClassicFullScreenButtonClick(View view) {
        isFullScreenMode = !isFullScreenMode;
        if (mapView != null) { // close all callouts when toggling full screen mode
            mapView.closeCallouts();
        }
        // Classic rebuilds the page by navigating to the map destination with the new full-screen
        // flag, then updates the views it keeps.
        Bundle data = new Bundle(1);
        data.putBoolean(FULLSCREEN_MODE_PARAM, isFullScreenMode);
        componentsProvider.getNavigator().navigateTo(DestinationEndPoint.MAP,
                data, Navigator.NavigationAction.CLICK_VIA_MAP);
        updateStatusBarColor();
        updateViewsVisibilityAccordingToFullScreenMode();
        updateFullScreenButtonImage();
        updateMapViewMargins();
        locateMapboxLogo();
    }

    /**
     * Stores the new map type, then updates the status bar color.
     */
    void onMapTypeChanged(WSIMapType currentWsiMapType) {
        this.currentWsiMapType = currentWsiMapType;
        updateStatusBarColor();
    }

    void onMapSettingsButtonClick(View view) {
        // close callouts when map settings are toggled
        if (mapView != null) {
            mapView.closeCallouts();
        }

        // The animations run before the flag flips; the settings container's own comment explains
        // how its listener sees the new state.
        animateMapSettingsButton();
        animateTopShadow();
        if (isClassic) {
            animateTopShadowClassic();
        }
        changeVisibilitySettingsContainer();
        isMapSettingsOpen = !isMapSettingsOpen;
        updateMapSettingsButtonPosition();

        // Opening refreshes the settings pages; closing reloads the quick picks so edits made in
        // the panel show in the bar.
        if (isMapSettingsOpen) {
            mapSettingsPagerAdapter.notifyItemsUpdate();
        } else {
            updateQPItems();
        }
        updateQPVisibility();
        updateLegendPadding();
    }

    /**
     * Static so the checked listener class can call it without this fragment; checking starts
     * looping and unchecking returns to static mode.
     */
    static void onPlayButtonCheckedChanged(WSIMapRasterLayerOverlaySettings mapLayerSettings, CompoundButton button, boolean isChecked) {
        button.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if (isChecked) {
            mapLayerSettings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.LOOPING);
        } else {
            mapLayerSettings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC);
        }
    }

    /**
     * Stops looping first so the jump to now is not overridden by the loop animator.
     */
    void onNowLabelClick(WSIMapRasterLayerOverlaySettings mapLayerSettings, View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        mapLayerSettings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC);
        setFrameToNowTime();
    }

    void onQuickPickClick(QuickPick quickPick) {
        // The pick's own state is toggled first, and the switch reads it for overlays.
        quickPick.setSelected(!quickPick.isSelected());

        switch (quickPick.getType()) {
            // A layer pick becomes the current map layer, every other layer pick is deselected,
            // and the selection is reported to analytics by layer name.
            case 0: // layer
                WSIMapRasterLayerOverlaySettings mapLayerSettings = getMapLayerSettings();
                final Layer selectedLayer = quickPick.getLayer(getContext());
                mapLayerSettings.setCurrentMapLayer(selectedLayer);

                disableOtherLayers(quickPick);
                WSIApp.from(getContext()).getAnalyticsProvider().onLayerSelection(selectedLayer.getName(getContext()), true);
                break;
            case 1: // overlay
                WSIMapGeoDataOverlaySettings mapOverlaySettings = getMapOverlaySettings();
                // An overlay pick enables or disables its overlay to match its new selected state.
                mapOverlaySettings.setGeoOverlayEnabled(quickPick.getOverlay(getContext()), quickPick.isSelected(), null);
                break;
            default:
                break;
        }
    }

    void onQuickPickLongClick(View view, QuickPick quickPick) {
        SystemUtils.vibrateDevice(getContext(), 50);
        String text = quickPick.getTitle(getContext());
        qpTooltipView.setText(text);
        // The tooltip text is set before the position is computed, since the position uses the
        // tooltip's measured width.
        DataUtils.NNPair<Integer, Integer> position = calculateLocationForTooltip(view);
        qpTooltipView.showAtLocation(position.first, position.second);
    }

    void onQuickPickCleared(WSIMapQuickPicksSettings settings, int clearedItemPosition) {
        // The cleared slot's key is removed, the collection saved and the bar marked for a rebuild
        // when the panel closes.
        quickPicks.remove(clearedItemPosition);
        settings.updateQuickPicks(quickPicks);
        wasQuickPicksChanged = true;
    }
}
