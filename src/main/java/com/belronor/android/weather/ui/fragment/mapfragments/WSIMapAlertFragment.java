/*
 * Drives a time seek bar for a looping weather raster layer on a map. It shows or hides the bar,
 * the play toggle and the "now" marker depending on whether looping is available, turns user drags
 * into an active tile time, and moves the bar when the map reports a frame change. The map
 * callbacks share the fields previousLoopHash, isNewRasterLayer and isLoopingAvailable to decide
 * when the bar, the marker or the current frame must be reset. onViewCreated binds the views
 * through initWeatherSeekBar before initLayerMode reads them. A time popup over the thumb appears
 * on each touch or progress change and fades out through fadeOutAction after a fixed delay.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.widget.WeatherSeekBar;
import com.belronor.mapsdk.log.MLog;
import com.belronor.mapsdk.map.GeoDataType;
import com.belronor.mapsdk.map.WSIMapRasterLayer;
import com.belronor.mapsdk.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.mapsdk.map.WSIRasterLayerLoopTimes;
import com.belronor.wxlib.map.settings.geodata.GeoOverlay;
import com.belronor.wxlib.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.wxlib.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.wxlib.utils.DateTimeHelper;

import java.text.SimpleDateFormat;

public class WSIMapAlertFragment extends WSIMapBaseFragment {

    private static final boolean DEBUG_LOOPING = false;
    /**
     * Weekday plus 12-hour clock with no am/pm marker; used only to build frame-change log
     * messages.
     */
    private static final SimpleDateFormat DEBUG_TIME_STRING_FORMAT =
            new SimpleDateFormat("EEE hh:mm");

    /**
     * Static baselines shared by all instances, reset together by debugLoopingStart: a wall-clock
     * time and the bytes received so far by this app's uid.
     */
    private static long prevStartMilli = System.currentTimeMillis();
    private static long prevRcvBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());

    private static final int INVISIBLE_ALPHA = 0; // invisible alpha value for views
    private static final int VISIBLE_ALPHA = 1; // visible alpha value for views
    /**
     * Clamp bound for the now-marker progress; half of it puts the marker mid-bar when loop times
     * are unknown.
     */
    private static final int MAX_PROGRESS = 100;
    private static final int POPUP_VISIBILITY_DURATION_MS = 200;
    /**
     * The popup stays fully visible this long after the last touch or progress change before
     * fadeOutAction starts its fade.
     */
    private static final int FADEOUT_POPUP_DURATION_MS = 3000;

    /**
     * Built in onAttach from a pattern chosen by DateTimeHelper; formats the popup time text.
     */
    private SimpleDateFormat currentTileTimeFormatter;
    protected TextView currentTimeTextPopUp;
    protected ImageView popUpCarrotDown;
    protected WeatherSeekBar seekBar;
    protected CheckBox playButton;
    protected TextView nowLabel;
    protected FrameLayout nowLabelPoint;
    protected ConstraintLayout mapControlsHolder;

    /**
     * Refreshed from the layer settings in onAttach and initLayerMode; it gates now-marker updates
     * when the loop changes.
     */
    private boolean isLoopingAvailable = false;
    /**
     * Hash of the last loop times drawn on the bar. Resetting it to 0 makes the next
     * setWeatherSeekBarProgress call treat the loop as changed, unless the hash happens to be 0.
     */
    private long previousLoopHash = 0;
    /**
     * Set by onActiveRasterLayerChanged and consumed by the first valid loop-times callback, which
     * then jumps to the current time.
     */
    private boolean isNewRasterLayer = true;
    private View seekBarBackground;
    private View pastFutureBtn;

    private void debugLoopingStart() {
        prevStartMilli = System.currentTimeMillis();
        prevRcvBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }

    private String getDebugTimeString(long milli) {
        return getTimeString(DEBUG_TIME_STRING_FORMAT, milli);
    }

    /**
     * Maps a time linearly onto the bar. For example, with begin 1000, duration 4000, time 3000
     * and max 100, the result is 2000*100/4000 = 50. Times outside the loop give values below 0 or
     * above max.
     */
    private int getSeekBarProgress(long milli, long beginMilli, double durationMilli) {
        return (int) Math.round((milli - beginMilli) * seekBar.getMax() / durationMilli);
    }

    private String getTimeString(long tileTime) {
        return getTimeString(currentTileTimeFormatter, tileTime);
    }

    /**
     * SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds.
     */
    private String getTimeString(SimpleDateFormat formatter, long tileTime) {
        return formatter.format(tileTime);
    }

    /**
     * init map layer mode
     * <p>
     * Init seekbar for looping or static mode
     */
    private void initLayerMode(@Nullable WSIRasterLayerLoopTimes loopTimes) {
        // setup view visibility
        isLoopingAvailable = getMapLayerSettings().isLoopingAvailable();
        // One flag sets the visibility of all loop controls. GONE, rather than INVISIBLE, makes
        // them take no layout space when looping is unavailable.
        final int seekBarVisibility;
        if (isLoopingAvailable) {
            seekBarVisibility = View.VISIBLE;
        } else {
            seekBarVisibility = View.GONE;
        }
        seekBarBackground.setVisibility(seekBarVisibility);
        playButton.setVisibility(seekBarVisibility);
        seekBar.setVisibility(seekBarVisibility);
        nowLabel.setVisibility(seekBarVisibility);
        nowLabelPoint.setVisibility(seekBarVisibility);
        // The popup is shown and its fade timer restarted on every mode init, including after a
        // rotation.
        updatePopUpVisibility();

        if (isLoopingAvailable) {
            // update NOW label position after creating view (we need valid view bounds)
            nowLabel.post(() -> updateNowLabelPosition(loopTimes));
        }
    }

    /**
     * The hash reset forces the next bar update to redraw the bar and the popup text even if the
     * loop times are unchanged.
     */
    private void setFrameToNowTime() {
        previousLoopHash = 0;
        final long nowMilli = System.currentTimeMillis();
        wsiMap.setActiveRasterLayerTilesTime(nowMilli);
    }

    private void setWeatherSeekBarProgress(long milli, @Nullable WSIRasterLayerLoopTimes loopTimes) {
        // Nothing is drawn without loop times, and a zero-length loop is skipped so the division
        // in getSeekBarProgress never uses a zero duration.
        if (null == loopTimes)
            return;

        final double totalTime = loopTimes.endMilli - loopTimes.startMilli;
        if (totalTime == 0)
            return;

        final int newProgress = getSeekBarProgress(milli, loopTimes.startMilli, totalTime);
        final boolean hashChanged = previousLoopHash != loopTimes.hashCode();

        if (hashChanged) {
            previousLoopHash = loopTimes.hashCode();
            if (isLoopingAvailable) {
                updateNowLabelPosition(loopTimes);
            }
        }

        // In static mode with an unchanged loop, a frame change leaves the bar and the popup text
        // as they are.
        if (hashChanged || currentLayerDataDisplayMode == WSIMapRasterLayerDataDisplayMode.LOOPING) {
            // This format exists only for the log line below.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE hh:mm");
            ALog.d.memory(this, getContext(),
                          "setFrame progress=", newProgress, " frameTm=", dateFormat.format(milli), " frameIdx=", wsiMap.getFrameIndexAt(milli), " frameCnt=", wsiMap.getFrameCount());
            seekBar.setProgress(newProgress);
            updateSeekBarTimeText(milli);
        }
    }

    private void updateNowLabelPosition(@Nullable WSIRasterLayerLoopTimes loopTimes) {
        int progress;

        // Without loop times the marker sits mid-bar, at 50.
        if (loopTimes != null) {
            final double totalTime = loopTimes.endMilli - loopTimes.startMilli;
            progress = getSeekBarProgress(System.currentTimeMillis(), loopTimes.startMilli,
                                          totalTime);
        } else {
            progress = MAX_PROGRESS / 2;
        }
        // A "now" past the loop end pins the label at the right end of the bar, and one before the
        // loop start at the left end.
        if (progress > MAX_PROGRESS) {
            progress = MAX_PROGRESS;
        }
        if (progress < 0) {
            progress = 0;
        }

        // The secondary progress marks "now" on the bar itself, next to the text label.
        seekBar.setSecondaryProgress(progress);
        nowLabel.setVisibility(View.VISIBLE);
        nowLabelPoint.setVisibility(View.VISIBLE);

        final ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) nowLabel.getLayoutParams();
        // The bar's usable track is its width minus both paddings, and the label is centred on the
        // scaled point. For example, width 540 with 20px padding on each side gives 500; at
        // progress 50 of 100 that is 250; a label 60 wide gives 250 - 30 + 20 = 240.
        params.setMarginStart((seekBar.getMeasuredWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight())
                              * progress / seekBar.getMax() -
                              nowLabel.getMeasuredWidth() / 2 +
                              seekBar.getPaddingLeft());
        nowLabel.setLayoutParams(params);
    }

    private void updatePlayWeatherButton() {
        // setChecked fires the checked-change listener only when the state changes, and that
        // listener writes the matching mode back to the settings.
        playButton.setChecked(WSIMapRasterLayerDataDisplayMode.LOOPING == currentLayerDataDisplayMode);
    }

    private void updatePopUpPosition() {
        final Rect thumbBounds = seekBar.getThumb().getBounds();

        final ConstraintLayout.LayoutParams popUpCarrotParams =
                (ConstraintLayout.LayoutParams) popUpCarrotDown.getLayoutParams();
        // Centres the arrow on the thumb's x centre. For example, a thumb centre of 300 and an
        // arrow 24 wide give a start margin of 288.
        popUpCarrotParams.setMarginStart(thumbBounds.centerX() - popUpCarrotDown.getMeasuredWidth() / 2);
        popUpCarrotDown.setLayoutParams(popUpCarrotParams);
    }

    private void updatePopUpVisibility() {
        // remove old runnable to have fade out after a fixed time. Otherwise each touch event start a new animation
        // of 3 seconds delay.

        // Popup TextView: currentTimeTextPopUp
        currentTimeTextPopUp.setVisibility(View.VISIBLE);
        // Replacing the animator listener with null drops a pending fade-out's end listener, so
        // the view is not set to GONE after it is shown again.
        currentTimeTextPopUp.animate().alpha(VISIBLE_ALPHA).setListener(null);
        currentTimeTextPopUp.clearAnimation();
        // Removing the pending runnable before posting it again makes the fade start a fixed time
        // after the latest call, not the first.
        currentTimeTextPopUp.removeCallbacks(fadeOutAction);
        currentTimeTextPopUp.postDelayed(fadeOutAction, FADEOUT_POPUP_DURATION_MS);

        // Popup arrow: popUpCarrotDown
        popUpCarrotDown.setVisibility(View.VISIBLE);
        popUpCarrotDown.animate().alpha(VISIBLE_ALPHA).setListener(null);
        popUpCarrotDown.clearAnimation();
        popUpCarrotDown.removeCallbacks(fadeOutAction);
        popUpCarrotDown.postDelayed(fadeOutAction, FADEOUT_POPUP_DURATION_MS);
    }

    /**
     * Update seek bar popup position over the point indicated by seek bar thumb  and
     * refresh visibility states of popup and seek bar
     */
    private void updateSeekBarPopup() {
        // The position is set before the visibility so the popup reappears already over the thumb.
        updatePopUpPosition();
        updatePopUpVisibility();
        seekBar.updateThumbIcon();
    }

    /**
     * set time text on popup
     *
     * @param time seek bar time
     */
    private void updateSeekBarTimeText(long time) {
        // A time of 0 shows a placeholder string instead of a formatted time.
        if (0 != time) {
            currentTimeTextPopUp.setText(getTimeString(time));
        } else {
            currentTimeTextPopUp.setText(R.string.no_current_time_text);
        }
    }

    /**
     * Update visibility for layout element above map (for example, button back is from that holder layout)
     */
    private void updateVisibilityForTopHolder(boolean visible) {
        if (rootView == null) {
            return;
        }
        // The top holder lies outside this fragment's layout. It is hidden while this view exists
        // (onViewCreated) and restored in onDestroyView.
        View topHolder = Ui.viewById(rootView, R.id.application_root_view_top_holder);
        if (topHolder != null) {
            topHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alert_map;
    }

    @Override
    protected int getMapboxLogoTopOffset() {
        // In landscape the logo clears only the status bar. In portrait it clears the location bar
        // chosen by the UI theme, or gets 0 if that bar is not in the layout.
        if (isLandscape) {
            return statusBarHeight;
        } else {
            View locationBar;
            if (wsiApp.getUITheme() == UITheme.SCROLL) {
                locationBar = Ui.viewById(rootView, R.id.fragment_headline_map_top_bar_location_label);
            } else {
                locationBar = Ui.viewById(rootView, R.id.location_bar_holder);
            }
            if (locationBar != null) {
                return locationBar.getHeight();
            } else {
                return 0;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initWeatherSeekBar(View view) {
        seekBar = Ui.viewById(view, R.id.weather_seekbar);
        popUpCarrotDown = Ui.viewById(view, R.id.popup);
        currentTimeTextPopUp = Ui.viewById(view, R.id.txt_popup);
        playButton = Ui.viewById(view, R.id.play_pause_switcher);
        nowLabel = Ui.viewById(view, R.id.now_label);
        nowLabelPoint = Ui.viewById(view, R.id.now_label_point);
        mapControlsHolder = Ui.viewById(view, R.id.map_controls_holder);
        pastFutureBtn = Ui.viewById(view, R.id.past_future_btn);

        if (null != pastFutureBtn) {
            pastFutureBtn.setVisibility(View.GONE);
        }

        // The settings start in static mode, in line with the unchecked play toggle.
        getMapLayerSettings().setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC); // start from STATIC

        // The toggle only writes the mode to the settings; the button is re-synced when the map
        // reports a mode change through onActiveRasterLayerDataDisplayModeChanged.
        playButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LayerDataDisplayMode mode;
            if (isChecked) {
                mode = LayerDataDisplayMode.LOOPING;
            } else {
                mode = LayerDataDisplayMode.STATIC;
            }
            getMapLayerSettings().setCurrentLayerDataDisplayMode(mode);
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the progress and maps it into the loop. For example, a loop from 10:00 to
                // 12:00 (7,200,000 ms) at progress 25 of 100 gives start + 1,800,000, which is
                // 10:30.
                final double relProgress = (double) seekBar.getProgress() / seekBar.getMax(); // 0..1

                WSIRasterLayerLoopTimes loopTimes = wsiMap.getRasterLoopTimes();
                if (null == loopTimes) {
                    return;
                }
                final long totalTime = loopTimes.endMilli - loopTimes.startMilli;

                final long absTime =
                        (long) (loopTimes.startMilli + totalTime * relProgress);
                // Only the user's seek sets the time; a frame change moves the bar to its own time.
                if (fromUser) {
                    wsiMap.setActiveRasterLayerTilesTime(absTime);
                }
                // The popup is refreshed for programmatic changes too, so frame advances while
                // looping show the popup over the thumb.
                updateSeekBarPopup();
                updateSeekBarTimeText(absTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar while playing clicks the toggle, which unchecks it and switches
                // the layer to static mode so the drag is not overridden.
                if (playButton.isChecked()) {
                    playButton.performClick();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A touch on the thumb shows the popup even when the progress does not change.
        seekBar.setOnThumbTouchListener(() -> updateSeekBarPopup());

        nowLabel.setHapticFeedbackEnabled(true);
        // Tapping "now" stops looping and jumps to the current time.
        nowLabel.setOnClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            getMapLayerSettings().setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC);
            setFrameToNowTime();
        });

        // Disable clicks for elements under seek bar
        seekBarBackground = Ui.viewById(mapControlsHolder, R.id.background);
        if (null != seekBarBackground) {
            // Consuming every touch on the bar background keeps it from reaching the map beneath.
            seekBarBackground.setOnTouchListener((v, event) -> true);
        }
    }

    @Override
    public void onActiveRasterLayerChanged(WSIMapRasterLayer rasterLayer) {
        // Only sets the flag; the jump to "now" waits for valid loop times in
        // onActveRasterLayerLoopTimesChanged.
        isNewRasterLayer = true;
    }

    @Override
    public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode mode) {
        super.onActiveRasterLayerDataDisplayModeChanged(mode);
        // Keeps the play toggle in step with the mode, whoever changed it, then refreshes the map
        // overlays.
        updatePlayWeatherButton();
        mapView.getWSIMap().updateMapOverlaysVisibility(mapView);
    }

    @Override
    public void onActiveRasterLayerTilesFrameChanged(int frameIdx, int numFrames, long frameTimeMilli,
            @Nullable WSIRasterLayerLoopTimes loopTimes) {
        // The bar moves only when loop times come with the frame; the overlay visibility is
        // refreshed on every frame.
        if (null != loopTimes) {
            MLog.d.tagMsg(this, "frame changed idx=", frameIdx, " frameCnt=", numFrames, " frameTm=",
                          getDebugTimeString(frameTimeMilli));
            setWeatherSeekBarProgress(frameTimeMilli, loopTimes);
        }

        mapView.getWSIMap().updateMapOverlaysVisibility(mapView);
    }

    @Override
    public void onActveRasterLayerLoopTimesChanged(WSIRasterLayerLoopTimes rasterLoopTimes) {
        // Check that we have valid times
        if (rasterLoopTimes.startMilli > 0) {
            // The first valid loop times after a layer change jump to the current time. The flag
            // is then cleared, so later loop updates keep the user's chosen position.
            initLayerMode(rasterLoopTimes);
            if (isNewRasterLayer) {
                setFrameToNowTime();
                isNewRasterLayer = false;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Turns on every available lightning overlay in the geo-overlay settings for this
        // fragment's settingsMode.
        final WSIMapGeoDataOverlaySettings mapGeoDataOverlaySettings =
                WSIApp.from(context).getSettingsManager()
                        .getMapSettings(WSIMapGeoDataOverlaySettings.class, settingsMode);
        // enable lightning overlays
        for (GeoOverlay item : mapGeoDataOverlaySettings.getGeoOverlays()
                .getAvailableGeoOverlays()) {
            if (item.getType() == GeoDataType.LIGHTNING) {
                mapGeoDataOverlaySettings.setGeoOverlayEnabled(item, true, null);
            }
        }

        isLoopingAvailable = getMapLayerSettings().isLoopingAvailable();

        // Picks one of two time-pattern resources for the popup formatter.
        final String currentTimeFormatStr = DateTimeHelper.chooseFormat(R.string.daily_detailed_time_pattern_ipad, R.string.daily_detailed_time_pattern_h24, context);
        currentTileTimeFormatter = new SimpleDateFormat(currentTimeFormatStr);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final WSIRasterLayerLoopTimes loopTimes = wsiMap.getRasterLoopTimes();
        // Re-running initLayerMode after a configuration change re-posts the now-marker
        // positioning, which needs the bar's new measured width.
        initLayerMode(loopTimes);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resetStatusBarColor();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        updateVisibilityForTopHolder(true);
        // Detaches the thumb listener, which would otherwise keep calling updateSeekBarPopup on
        // this fragment's views.
        seekBar.setOnThumbTouchListener(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateVisibilityForTopHolder(false);
        initWeatherSeekBar(fragmentView);
        // Loop times may still be null here, in which case the now marker is centred.
        final WSIRasterLayerLoopTimes loopTimes = wsiMap.getRasterLoopTimes();
        initLayerMode(loopTimes);
    }

    /**
     * Fades the popup text and arrow to alpha 0 over POPUP_VISIBILITY_DURATION_MS, then sets each
     * to GONE. updatePopUpVisibility cancels it by replacing the end listeners and removing the
     * posted callback.
     */
    private final Runnable fadeOutAction = new Runnable() {
        @Override
        public void run() {
            currentTimeTextPopUp.clearAnimation();
            currentTimeTextPopUp.animate().setDuration(POPUP_VISIBILITY_DURATION_MS).alpha
                    (INVISIBLE_ALPHA).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentTimeTextPopUp.setVisibility(View.GONE);
                }
            });
            popUpCarrotDown.clearAnimation();
            popUpCarrotDown.animate().setDuration(POPUP_VISIBILITY_DURATION_MS).alpha(INVISIBLE_ALPHA).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    popUpCarrotDown.setVisibility(View.GONE);
                }
            });
        }
    };
}
