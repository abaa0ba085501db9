/*
 * Shows a horizontal carousel of headline cards that advances by itself, snaps to one card after
 * the user scrolls, and can autoplay muted video cards through the Toro container and ExoPlayer.
 * onHeadlinesUpdated copies new items into the shared headlines list, and initContent builds a
 * CarouselViewAdapter that creates a static or video holder for each item. Video holders report
 * start, pause and end to the adapter, which passes them back to the carousel, and the carousel
 * then schedules the next advance on mUIHandler. The carousel, adapter and every video holder
 * share currentPosition-driven scrolling and the playedIds map, which stores how much of each
 * video was watched. onViewCreated must run before initContent, and onAttach and onDetach add and
 * remove the scroll listener, the Wi-Fi receiver and pending messages in pairs.
 */
package com.belronor.android.framework.app.ui.widget.cards.headline;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.mapbox.services.commons.utils.TextUtils;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlineUtils;
import com.belronor.android.framework.app.headlines.MRSSFeedHolder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.cards.AutoplayState;
import com.belronor.android.framework.app.ui.widget.cards.CardUtil;
import com.belronor.android.framework.app.utils.WSIPicasso;
import com.belronor.android.framework.utils.DataUtils;
import com.belronor.android.framework.utils.DeviceMetaInfoUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WifiStateReceiver;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.viewholder.VideoObjectHolder;

import im.ene.toro.CacheManager;
import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.SimpleExoPlayerViewHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadlineCarousel extends CardHeadline implements Handler.Callback, OnPlaybackProgressListener {

	/**
	 * Handler message codes. An item-changed message advances the carousel by one card, and an
	 * awake message nudges it by one pixel.
	 */
	private static final int MSG_ON_ITEM_CHANGED = 1;
    private static final int MSG_AWAKE_AUTOPLAY = 100;
	/**
	 * A card with no playable content stays 10000 ms before the carousel advances, and a video
	 * card is also held for at least this long from the moment playback started.
	 */
	private static final int ON_ITEM_CHANGED_DELAY = 10000;
    /**
     * A video whose stored watched fraction reaches 0.8 counts as played. ONCE autoplay no longer
     * wants to play it, and reaching the end no longer overwrites its entry.
     */
    private static final float PLAYED_PERCENT = .8f;
    /**
     * These three ratios size every HeadlineHolder: the card width as a share of screen width,
     * height as width over ratio, and text size as a share of height.
     */
    public static final float ITEM_SCREEN_PART = .8f;
    public static final float ITEM_TEXT_SIZE_PART = .105f;
    public static final float ITEM_RATIO = 1.78f;
    private static final int LAYOUT_HEADLINE_ID = R.layout.card_headline_carousel_layout;
    private static final long AWAKE_AUTOPLAY_DELAY_MILLIS = 100;

	/**
	 * Carousel-owned copy of the items. The same list instance is handed to the adapter, so it is
	 * refilled in place instead of being replaced.
	 */
	private final ArrayList<HeadlineItem> headlines = new ArrayList<>();
    private final Context context;
    private Container mCarouselRecyclerView;
    private CarouselViewAdapter mCarouselViewAdapter;
    /**
     * The carousel itself is the callback, so every message posted here lands in handleMessage on
     * the looper of the thread that built the card.
     */
    private final Handler mUIHandler = new Handler(this);
    /**
     * Maps an item's unique ID to the largest fraction of its video that was watched, from 0 to 1.
     * A click or a completed first viewing stores 1. The map is passed by reference to each new
     * adapter and holder, so progress survives initContent.
     */
    private final Map<String, Float> playedIds = new HashMap<>();

    /**
     * Read on every onAttach and onDetach. Adapters and holders only get the value in effect when
     * initContent last ran.
     */
    private AutoplayState mAutoplay = AutoplayState.NEVER;
	/**
	 * Whether timer-driven advancing is still allowed. A fling, a snap to a neighbouring card, or
	 * a non-FOREVER wrap to the first card clears it, and initContent sets it again.
	 */
	private boolean mAutoswipe = true;
    /**
     * True while the user drags or the list settles. onPlaybackEnded schedules nothing while it is
     * set, and the idle state clears it once no snap is needed.
     */
    private boolean mOnScroll = false;
	/**
	 * Adapter position of the card treated as shown. Flings, snaps and the item-changed message
	 * move it.
	 */
	private int currentPosition = 0;
    /**
     * Margin in pixels on each side of a card, used by both snap-distance calculations.
     */
    private int viewMargin = 0;
	/**
	 * Wall-clock milliseconds when the current video started. It is 0 after a pause.
	 */
	private long startPlayTime = 0;
    private LinearLayoutManager carouselRecyclerViewLayoutMgr;
    /**
     * Layout-manager state saved in onStop and restored once in onStart, but only when the
     * carousel is past the first card.
     */
    private Parcelable carouselViewState;
    private final WifiStateReceiver wifiStateReceiver = new WifiStateReceiver();
    /**
     * Latest Wi-Fi state from the receiver callback. The adapter copies it into each video holder
     * that gets attached.
     */
    private boolean wifiOn;

	private final OnScrollListener mOnScrollListener = new OnScrollListener();
	
	public HeadlineCarousel(Context context) {
		super(context);
        this.context = context;
        this.viewMargin = context.getResources().getDimensionPixelSize(R.dimen.card_headline_carousel_item_margin);
	}

    /**
     * Returns how many pixels to scroll so the card nearest the left edge lines up, or 0 when it
     * is already aligned or not laid out. For example, with width 864, margin 16 and the first
     * card's left at -500, leftEdge is -516. That is more than half the width, so it snaps forward
     * by 32+864-516 = 380 px, moves currentPosition to the next card (unless it is the last one)
     * and stops autoswipe. A left of -200 returns -216 and scrolls back, and a left of 16 returns
     * 0.
     */
    private int getScrollDistanceOfColumnClosestToLeft(RecyclerView recyclerView) {
        // Get views
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int leftPosition = layoutManager.findFirstVisibleItemPosition();
        final int centralPosition = leftPosition + 1;
        final RecyclerView.ViewHolder leftColumn = recyclerView.findViewHolderForAdapterPosition(leftPosition);
        if (leftColumn == null) {
            return 0;
        }

        // Get dimensions of views
        final int columnWidth = leftColumn.itemView.getMeasuredWidth();
        final int leftEdge = leftColumn.itemView.getLeft() - viewMargin;
        final int distanceLeft = 2 * viewMargin + columnWidth - Math.abs(leftEdge);

        // Use horizontal middle of the first visible column as the dividing line for column snapping
        if (Math.abs(leftEdge) > columnWidth / 2) {
            // Column is mostly off-screen to the left
            // Snap to right item
            this.mAutoswipe = false;
            this.currentPosition = (leftPosition != headlines.size() - 1 ? centralPosition : leftPosition);
            return distanceLeft;
        } else {
            // Column is mostly on-screen
            // Snap to left item
            return leftEdge;
        }
    }

    /**
     * Used only while the last card is current. It measures the rightmost visible card against the
     * container. With container 1080, width 864, margin 16 and the card's left at 700, its middle
     * is at 1132, past 1080. It snaps back by 684-864-32 = -212 px, moves currentPosition to the
     * previous card and stops autoswipe. If its left is 200 and its right is 1064, it returns
     * 1080-1080 = 0, meaning the card is aligned.
     */
    private int getScrollDistanceOfColumnClosestToRight(RecyclerView recyclerView) {
        // Get views
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int rightPosition = layoutManager.findLastVisibleItemPosition();
        final int centralPosition = rightPosition - 1;
        final RecyclerView.ViewHolder rightColumn = recyclerView.findViewHolderForAdapterPosition(rightPosition);
        if (rightColumn == null) {
            return 0;
        }

        // Get dimensions of views
        final int columnWidth = rightColumn.itemView.getMeasuredWidth();
        final int containerWidth = this.mCarouselRecyclerView.getMeasuredWidth();
        final int leftEdge = rightColumn.itemView.getLeft() - viewMargin;
        final int rightEdge = rightColumn.itemView.getRight() + viewMargin;

        final int distanceRight = leftEdge - columnWidth - 2 * viewMargin;
        final int distanceLeft = rightEdge - containerWidth;

        // Use horizontal middle of the last visible column as the dividing line for column snapping
        if (rightColumn.itemView.getLeft() + columnWidth / 2 > containerWidth) {
            // Column is mostly off-screen to the right
            // Snap to left item
            this.mAutoswipe = false;
            this.currentPosition = (rightPosition > 0 ? centralPosition : rightPosition);
            return distanceRight;
        } else {
            // Column is mostly on-screen
            // Snap to right item
            return distanceLeft;
        }
    }

    /**
     * Holder at currentPosition when it is a video card. It is null when the list is not created,
     * the position is not laid out, or the card is static.
     */
    @Nullable private VideoObjectHolder getVisibleVideoHolder() {
        if (mCarouselRecyclerView != null) {
            RecyclerView.ViewHolder viewHolder = mCarouselRecyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (viewHolder instanceof VideoObjectHolder) {
                return (VideoObjectHolder) viewHolder;
            }
        }

        return null;
    }

    /**
     * Same lookup as getVisibleVideoHolder but for any card type. onAttach uses it to decide
     * whether a timer is needed.
     */
    @Nullable private RecyclerView.ViewHolder getVisibleViewHolder() {
        if (mCarouselRecyclerView != null) {
            RecyclerView.ViewHolder viewHolder = mCarouselRecyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (viewHolder != null) {
                return viewHolder;
            }
        }

        return null;
    }

	/**
	 * Resets the advance timer and scroll flags, then rebuilds the adapter from the current
	 * headlines. It needs mCarouselRecyclerView from onViewCreated, and its final awake message
	 * starts autoplay without waiting for a scroll.
	 */
	private void initContent() {
		mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
        mAutoswipe = true;
        mOnScroll = false;
		
		// With a single card, overscroll is turned off and the list wraps that card's width
		// instead of filling the parent.
		this.mCarouselRecyclerView.setOverScrollMode(headlines.size() > 1 ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
        final ViewGroup.LayoutParams layoutParams = this.mCarouselRecyclerView.getLayoutParams();
        layoutParams.width = headlines.size() > 1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        this.mCarouselRecyclerView.setLayoutParams(layoutParams);
		
        // Drops the old adapter's back-reference, so later attaches through it see Wi-Fi as off.
        if (mCarouselViewAdapter != null) {
            mCarouselViewAdapter.setHeadlineCarousel(null);
        }
		// The carousel acts as headlines context, playback listener and back-reference. The
		// adapter shares the headlines list and playedIds rather than copying them.
		this.mCarouselViewAdapter = new CarouselViewAdapter(this, this, headlines, this, mAutoplay, playedIds);
		this.mCarouselRecyclerView.setAdapter(mCarouselViewAdapter);
		// The adapter doubles as Toro's cache manager, mapping player order to key as the same
		// integer.
		this.mCarouselRecyclerView.setCacheManager(mCarouselViewAdapter);
        // Keeps a cached view for every item, so scrolled-away cards are reused without being
        // rebound.
        this.mCarouselRecyclerView.setItemViewCacheSize(headlines.size());
        this.mUIHandler.sendEmptyMessage(MSG_AWAKE_AUTOPLAY);
	}

    @Override
	protected View createView(ViewGroup parent, LayoutInflater inflater) {
		return inflater.inflate(LAYOUT_HEADLINE_ID, parent, false);
	}

	@Override
	public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case MSG_ON_ITEM_CHANGED:
		        // Drops any other queued advance so at most one is ever pending.
		        mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
		        if (currentPosition >= headlines.size() - 1) {
                    if (AutoplayState.FOREVER == mAutoplay) {
                        currentPosition = -1;
                    } else {
                        currentPosition = 0;
                        this.mCarouselRecyclerView.scrollToPosition(currentPosition);
                        mAutoswipe = false;
                        return true;
                    }
                }
		        ++currentPosition;
		        this.mCarouselRecyclerView.smoothScrollToPosition(currentPosition);
		        if (!headlines.isEmpty() && !headlines.get(currentPosition).hasPlayableContent()) {
                    mUIHandler.sendEmptyMessageDelayed(MSG_ON_ITEM_CHANGED, ON_ITEM_CHANGED_DELAY);
                }
		        result = true;
                break;

            case MSG_AWAKE_AUTOPLAY:
                // Scroll by one pixel to wake up autoplay
                this.mCarouselRecyclerView.smoothScrollBy(1, 0);
                // The awake message leaves result false.
                break;
            default:
                break;
        }
		
		return result;
	}
	
	@Override
	public boolean isViewable() {
		// The card only shows once there is at least one headline.
		return super.isViewable() && headlines != null && !headlines.isEmpty();
	}

	@Override
	public void onAttach() {
        super.onAttach();

        if (AutoplayState.NEVER == mAutoplay) {
            return;
        }
        
        if (mCarouselViewAdapter != null) {
            mCarouselViewAdapter.setHeadlineCarousel(this);
        }

        // Needs a created list, at least one card and a valid position before touching holders or
        // scrolling.
        if (this.mCarouselRecyclerView != null && !this.headlines.isEmpty() && this.currentPosition >= 0) {
            RecyclerView.ViewHolder firstHolder = getVisibleViewHolder();
            if (!(firstHolder instanceof VideoObjectHolder)) {
                mUIHandler.sendEmptyMessageDelayed(MSG_ON_ITEM_CHANGED, ON_ITEM_CHANGED_DELAY);
            }
            this.mCarouselRecyclerView.scrollToPosition(currentPosition);
            this.mCarouselRecyclerView.addOnScrollListener(mOnScrollListener);
        }

        wifiStateReceiver.register(context,
                () -> {
                    wifiOn = DeviceMetaInfoUtils.isWifiConnected(context);
                    // Pushes the new Wi-Fi state into every visible video holder (both end
                    // positions included), then nudges the list 100 ms later so wantsToPlay is
                    // checked again.
                    for (int position = carouselRecyclerViewLayoutMgr.findFirstVisibleItemPosition();
                         position <= carouselRecyclerViewLayoutMgr.findLastVisibleItemPosition();
                         position ++) {
                        RecyclerView.ViewHolder viewHolder =
                                mCarouselRecyclerView.findViewHolderForAdapterPosition(position);
                        if (viewHolder instanceof HeadlineCarousel.VideoHeadlineHolder) {
                            ((HeadlineCarousel.VideoHeadlineHolder)viewHolder).setWifiOn(wifiOn);
                        }
                    }
                    mUIHandler.sendEmptyMessageDelayed(MSG_AWAKE_AUTOPLAY, AWAKE_AUTOPLAY_DELAY_MILLIS);
                });
        mUIHandler.sendEmptyMessageDelayed(MSG_AWAKE_AUTOPLAY, AWAKE_AUTOPLAY_DELAY_MILLIS);
	}

	@Override
	public void onDetach() {
        if (AutoplayState.NEVER == mAutoplay) {
            super.onDetach();
            return;
        }

        wifiStateReceiver.unregister(context);
        this.mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
	    // A null token clears every pending message and callback, including awake messages.
	    this.mUIHandler.removeCallbacksAndMessages(null);

        VideoObjectHolder videoObjectHolder = getVisibleVideoHolder();
        if (videoObjectHolder != null) {
            videoObjectHolder.onDetachedFromParent();
        }
        // Relies on onViewCreated having set the list.
        this.mCarouselRecyclerView.removeOnScrollListener(mOnScrollListener);
        if (mCarouselViewAdapter != null) {
            mCarouselViewAdapter.setHeadlineCarousel(null);
        }

        super.onDetach();
	}

    @Override
    protected void onHeadlinesUpdated(List<HeadlineItem> update) {
		if (!HeadlineUtils.isEqualList(headlines, update)) {
			headlines.clear();
			headlines.addAll(update);
			currentPosition = 0;

			if (this.mCarouselRecyclerView != null) {
				initContent();
			}
		}
	}

	@Override
    public void onPlaybackStarted() {
		// Cancels the pending timer advance so a playing video is not swiped away, and stamps the
		// start time used by onPlaybackEnded.
		mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
		this.startPlayTime = System.currentTimeMillis();
	}

	@Override
    public void onPlaybackPaused() {
		// A zero start time makes onPlaybackEnded treat the elapsed time as the full clock value,
		// so the advance is immediate.
		this.startPlayTime = 0;
	}

    @Override
    public void onPlaybackEnded() {
		if (mAutoswipe && !mOnScroll) {
            long delay = System.currentTimeMillis() - startPlayTime;
            if (delay >= ON_ITEM_CHANGED_DELAY) {
                mUIHandler.sendEmptyMessage(MSG_ON_ITEM_CHANGED);
            } else {
                mUIHandler.sendEmptyMessageDelayed(MSG_ON_ITEM_CHANGED, ON_ITEM_CHANGED_DELAY - delay);
            }
		}
	}

	@Override
    public void onStart() {
        super.onStart();
        if (currentPosition > 0 && carouselViewState != null) {
            mCarouselRecyclerView.getLayoutManager().onRestoreInstanceState(carouselViewState);
            carouselViewState = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (currentPosition > 0) {
            carouselViewState = mCarouselRecyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
	protected void onViewCreated(ViewGroup parent, View view) {
		super.onViewCreated(parent, view);
		
		this.mCarouselRecyclerView = Ui.viewById(mView, R.id.card_headline_recycler);
		this.carouselRecyclerViewLayoutMgr = new LinearLayoutManager(mView.getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               final int position) {
                // A custom scroller replaces the default alignment so the target card settles at
                // the start edge, or at the end edge when it is the last card.
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                    // Snap the last item to the end of the container, all others to the start
                    @Override
                    protected int getHorizontalSnapPreference() {
                        if (position == headlines.size() - 1) {
                            return SNAP_TO_END;
                        }
                        return SNAP_TO_START;
                    }

                    // Direction is -1 when the target lies before the first attached child and +1
                    // otherwise. It is null when nothing is attached.
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        if (getChildCount() == 0) {
                            return null;
                        }
                        final View firstChildPos = getChildAt(0);
                        final int direction = targetPosition < getPosition(firstChildPos) ? -1 : 1;
                        return new PointF(direction, 0);
                    }

                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
		this.mCarouselRecyclerView.setLayoutManager(carouselRecyclerViewLayoutMgr);
		// A fling moves the carousel by exactly one item
		this.mCarouselRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
		    @Override
		    public boolean onFling(int velocityX, int velocityY) {
		        // currentPosition is changed before scrolling and is clamped at both ends. Either
		        // direction disables autoswipe.
		        if (velocityX > 0) {
		            // Scrolled right
		            mCarouselRecyclerView.smoothScrollToPosition(currentPosition == headlines.size() - 1? currentPosition :++currentPosition);
		            mAutoswipe = false;
		        } else {
		            // Scrolled left
		            mCarouselRecyclerView.smoothScrollToPosition(currentPosition == 0? currentPosition : --currentPosition);
		            mAutoswipe = false;
                }
		        // Returning true consumes the fling, so RecyclerView performs no free fling of its
		        // own.
		        return true;
		    }
		});
	}
	
	/**
	 * Must be called before initContent for the adapter and its video holders to see the new
	 * state.
	 */
	public void setAutoplay(AutoplayState autoplay) {
        mAutoplay = autoplay;
	}
	
	/**
	 * Snaps the list after a user or programmatic scroll and restarts the advance timer once it
	 * has settled.
	 */
	private class OnScrollListener extends RecyclerView.OnScrollListener {

	    @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Each non-zero snap scrolls again and ends in another idle state. Only a zero
            // distance counts as settled.
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Determine whether the closest column to the left/right should be shown on the right/left and how far to scroll to that position
                int scrollDistance = 0;
                // Only on the last card of a multi-card list is alignment measured against the
                // right edge. That card snaps to the end, so measuring from the left would keep
                // pulling it back.
                if (currentPosition == headlines.size() - 1 && headlines.size() > 1) {
                    scrollDistance = getScrollDistanceOfColumnClosestToRight(mCarouselRecyclerView);
                } else {
                    scrollDistance = getScrollDistanceOfColumnClosestToLeft(mCarouselRecyclerView);
                }

                if (scrollDistance != 0) {
                    // Snap to selected column
                    mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
                    mCarouselRecyclerView.smoothScrollBy(scrollDistance, 0);
                } else {
                    mOnScroll = false;
                    if (mAutoswipe) {
                        boolean isVideo = mCarouselRecyclerView
                                .findViewHolderForAdapterPosition(currentPosition) instanceof VideoObjectHolder;
                        // Schedule the next auto-swipe; a video item advances when its playback ends.
                        if (!isVideo) {
                            mUIHandler.sendEmptyMessageDelayed(MSG_ON_ITEM_CHANGED, ON_ITEM_CHANGED_DELAY);
                        }
                    }
                }
            } else if(RecyclerView.SCROLL_STATE_SETTLING == newState) {
                // Any scrolling cancels the pending advance and marks the carousel as scrolling
                // until the next settled idle.
                mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
                mOnScroll = true;
            } else if(RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                mUIHandler.removeMessages(MSG_ON_ITEM_CHANGED);
                mOnScroll = true;
            }
        }

    }

    /**
     * Video card that Toro can play. A SimpleExoPlayerViewHelper is created lazily in initialize
     * and released in release, and the card plays muted. Playback start, pause and end go to the
     * adapter as progress events, and the watched fraction is kept in the shared playedIds map.
     */
    static class VideoHeadlineHolder extends HeadlineHolder implements ToroPlayer, ToroPlayer.EventListener, VideoObjectHolder
    {
        SimpleExoPlayerView playerView;
        TextView videoTitle;
        View exoController;
        ImageView exoThumbnail;
        @Nullable
        SimpleExoPlayerViewHelper helper;
        @Nullable
        private Uri mediaUri;
        OnPlaybackProgressListener progressListener;
        private IAnalyticsProvider analyticsProvider;
        /**
         * Key into playedIds, set on each bind.
         */
        String uniqueId;
        /**
         * Last known play-intent. Play and pause set it, so the READY handler only reports pauses
         * it did not start itself.
         */
        private boolean previousPlayWhenReady = false;
        /**
         * One of the conditions in wantsToPlay.
         */
        boolean wifiOn;
        private boolean isCompleted = false;
        /** The recorded fraction to resume from once the duration is known. */
        @Nullable
        private Float resumePercent;
        private final Map<String, Float> playedIds;
        private final AutoplayState autoplayState;

        VideoHeadlineHolder(View view, AutoplayState autoplayState, Map<String, Float> playedIds) {
            super(view);
            this.autoplayState = autoplayState;
            this.playedIds = playedIds;
        }

        @Override
        void init() {
            this.playerView = Ui.viewById(itemView, R.id.simple_exoplayer_view);
            this.videoTitle = Ui.viewById(itemView, R.id.video_title);
            this.exoThumbnail = Ui.viewById(itemView, R.id.exo_thumbnail);
            this.exoController = Ui.viewById(itemView, R.id.exo_controller_autoplay);
            this.videoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

            analyticsProvider = WSIApp.from(playerView.getContext()).getAnalyticsProvider();

            if (playerView != null) {
                // The play button is made non-focusable and non-clickable so that taps reach the
                // player's touch listener.
                View playButton = Ui.viewById(playerView, im.ene.toro.R.id.exo_play);
                if (playButton != null) {
                    playButton.setFocusable(false);
                    playButton.setClickable(false);
                }

                // Consumes every touch on the player so its own controls never react. A finger-up
                // acts as a click on the controller view, which opens the item through the
                // listener set in bind.
                playerView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            exoController.callOnClick();
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        void bind(@NonNull CarouselViewAdapter adapter, HeadlineItem item) {
            this.progressListener = adapter;

            WSIPicasso.loadThumbnail(item.getThumbnailUrl(), this.exoThumbnail, R.drawable.missing_thumb_blue);
            this.exoController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.doItemClick(item);
                }
            });

            uniqueId = item.getUniqueID();

            Uri uri = Uri.parse(((MRSSFeedHolder)item).getVideoUrl());
            if (uri != null) {
                mediaUri = uri;
            }

            setItemTitle(item.getTitle());
        }

        /**
         * Hides the title when the text is empty or null.
         */
        void setItemTitle(String text) {
            if (!TextUtils.isEmpty(text)) {
                this.videoTitle.setText(text);
                this.videoTitle.setVisibility(View.VISIBLE);
            }
            else {
                this.videoTitle.setVisibility(View.GONE);
            }
        }

        @Nullable
        @Override
        public Uri getMediaUri() {
            return mediaUri;
        }

        @NonNull
        @Override
        public View getPlayerView() {
            return playerView;
        }

        @NonNull
        @Override
        public PlaybackInfo getCurrentPlaybackInfo() {
            // Before initialize, or after release, there is no helper, so an empty PlaybackInfo is
            // returned.
            return helper != null ? helper.getLatestPlaybackInfo() : new PlaybackInfo();
        }

        @Override
        public void initialize(@NonNull Container container, @Nullable PlaybackInfo playbackInfo) {
            if (helper == null) {
                helper = new SimpleExoPlayerViewHelper(container, this, mediaUri, null);
            }

            helper.addPlayerEventListener(this);
            helper.initialize(playbackInfo);
            if (playerView.getPlayer() instanceof SimpleExoPlayer) {
                ((SimpleExoPlayer) playerView.getPlayer()).setVolume(0f);
            }

            Float alreadyPlayedPercent = playedIds.get(uniqueId);
            if (alreadyPlayedPercent != null) {
                // Resumes from the recorded fraction. For example, a 60000 ms video stored at 0.5
                // seeks to 30000 ms. While the duration is not known, the seek waits until the
                // player is ready.
                resumePercent = alreadyPlayedPercent;
                seekToResumePercent();
            }

            helper.setEventListener( new Player.EventListener() {

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // When playback ends, a video below 0.8 is recorded as fully watched (1),
                    // while an entry already at 0.8 or more keeps its value. READY retries any
                    // pending resume seek and reports a pause the holder did not cause.
                    switch (playbackState) {
                        case Player.STATE_IDLE:
                            break;
                        case Player.STATE_ENDED:
                            float playedPercent = DataUtils.map.get(playedIds, uniqueId, 0F);
                            if (playedPercent < PLAYED_PERCENT) {
                                sendAnalytics(100);
                                playedIds.put(uniqueId, 1f);
                            }
                            isCompleted = true;
                            break;
                        case Player.STATE_BUFFERING:
                            break;
                        case Player.STATE_READY:
                            isCompleted = false;
                            seekToResumePercent();
                            if (previousPlayWhenReady != playWhenReady && !playWhenReady) {
                                sendAnalytics();
                            }
                            break;
                    }

                    // Stores the new intent so the next callback can detect the next change.
                    if (previousPlayWhenReady != playWhenReady) {
                        previousPlayWhenReady = playWhenReady;
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }
            });
        }

        /**
         * Seeks to the recorded fraction to resume from, once the duration is known.
         */
        private void seekToResumePercent() {
            long duration = playerView.getPlayer().getDuration();
            // resumePercent is cleared after the seek, so the seek happens once even though every
            // READY state calls this method.
            if (resumePercent != null && duration != C.TIME_UNSET) {
                long seekPosition = Math.round(duration * resumePercent);
                playerView.getPlayer().seekTo(seekPosition);
                resumePercent = null;
            }
        }

		private void sendAnalytics() {
            long currentPosition = playerView.getPlayer().getCurrentPosition();
            long duration = playerView.getPlayer().getDuration();
            int percent = (int)((float) currentPosition / duration * 100.0);
            sendAnalytics(percent);
        }

        private void sendAnalytics(int percent) {
        }

        @Override
		public void play() {
            if (helper != null) {
                helper.play();
                previousPlayWhenReady = true;
            }
        }

        @Override
		public void pause() {
            if (helper != null) {
                helper.pause();
                previousPlayWhenReady = false;
                double currentPosition = playerView.getPlayer().getCurrentPosition();
                double duration = playerView.getPlayer().getDuration();
                double percent = currentPosition / duration;
                Float alreadyPlayedPercent = playedIds.get(uniqueId);
                if (alreadyPlayedPercent == null || percent > alreadyPlayedPercent) {
                    playedIds.put(uniqueId, (float) percent);
                }
            }
        }

        @Override
		public boolean isPlaying() {
            return helper != null && helper.isPlaying();
        }

        @Override
		public void release() {
            if (helper != null) {
                helper.removePlayerEventListener(this);
                helper.release();
                helper = null;
            }
        }

        @Override
		public int getPlayerOrder() {
            return getAdapterPosition();
        }

        @Override
        public boolean wantsToPlay() {
            boolean result = false;
            
            if (autoplayState == AutoplayState.FOREVER
                    || autoplayState == AutoplayState.ONCE && DataUtils.map.get(playedIds, uniqueId, 0f) < PLAYED_PERCENT) {
                result = true;
            }
            return result
                    && wifiOn
                    && ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
        }

        @Override
		public void onBuffering() {

        }

        @Override
		public void onPlaying() {
            progressListener.onPlaybackStarted();
        }

        @Override
        public void onPaused() {
            progressListener.onPlaybackPaused();
        }

        @Override
        public void onCompleted() {
            progressListener.onPlaybackEnded();
        }

        @Override
		public void onSettled(Container container) {

        }

        /**
         * Set by the adapter when the card is attached, and by the carousel's Wi-Fi receiver for
         * visible cards.
         */
        void setWifiOn(boolean wifiOn) {
            this.wifiOn = wifiOn;
        }

        /**
         * The carousel goes away: the video stops where it is.
         */
        @Override
        public void onDetachedFromParent() {
            // Only a playing video is paused, so playedIds is written only when playback was
            // running.
            if (isPlaying()) {
                pause();
            }
        }
    }

	/**
	 * Creates static or video holders for the carousel's shared list, routes card clicks, maps
	 * Toro player order to cache keys, and passes video progress events on to the carousel.
	 */
	public static class CarouselViewAdapter extends RecyclerView.Adapter<HeadlineHolder>
            implements CacheManager, OnPlaybackProgressListener {
		private final static int TYPE_STATIC = 0;
		private final static int TYPE_VIDEO = 1;
		private final List<HeadlineItem> items;

		private final OnPlaybackProgressListener playbackProgressListener;
		private final HeadlineItem.HeadlinesContext headlinesContext;
		/**
		 * Back-reference used only to read wifiOn. It is null between detach and attach, and null
		 * on any adapter that was replaced.
		 */
		private HeadlineCarousel headlineCarousel;
		private final AutoplayState autoplayState;
		private final Map<String, Float> playedIds;

		CarouselViewAdapter(@NonNull HeadlineItem.HeadlinesContext headlinesContext, @NonNull OnPlaybackProgressListener playbackProgressListener,
                            @NonNull List<HeadlineItem> items, HeadlineCarousel headlineCarousel,
                            AutoplayState autoplayState, Map<String, Float> playedIds) {
			this.items = items;
			this.headlinesContext = headlinesContext;
			this.playbackProgressListener = playbackProgressListener;
			this.headlineCarousel = headlineCarousel;
			this.autoplayState = autoplayState;
			this.playedIds = playedIds;
        }

		private HeadlineItem getItem(int position) {
			return items.get(position);
		}

		private void setHeadlineCarousel(HeadlineCarousel headlineCarousel) {
            this.headlineCarousel = headlineCarousel;
        }

		/**
		 * Marks the item as fully watched, so ONCE autoplay will not play it again, then opens it
		 * inline.
		 */
		void doItemClick(@NonNull HeadlineItem headlineItem) {
            playedIds.put(headlineItem.getUniqueID(), 1f);
            headlineItem.performInteraction(headlinesContext, Navigator.NavigationAction.INLINE_HOME_HEADLINE_WITHOUT_ACKNOWLEDGE);
        }

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			HeadlineItem item = getItem(position);
            return item.hasPlayableContent() ? !TextUtils.isEmpty(((MRSSFeedHolder)item).getVideoUrl())
                    ? TYPE_VIDEO : TYPE_STATIC : TYPE_STATIC;
		}

		@Nullable @Override
		public Object getKeyForOrder(int order) {
			return order;
		}

		@Nullable @Override
		public Integer getOrderForKey(@NonNull Object key) {
			return key instanceof Integer ? (Integer) key : -1;
		}

		@Override
		public void onBindViewHolder(HeadlineHolder holder, int position) {
			HeadlineItem item = getItem(position);
			holder.bind(this, item);
		}

		@Override
		public HeadlineHolder onCreateViewHolder(ViewGroup parent, int type) {
			int resID = (type == TYPE_VIDEO) ? R.layout.card_headline_carousel_item_autoplay : R.layout.card_headline_carousel_item;

			View view = LayoutInflater.from(parent.getContext()).inflate(resID, parent, false);
			return (type == TYPE_VIDEO)
                    ? new VideoHeadlineHolder(view, autoplayState, playedIds)
                    : new HeadlineHolder(view);
		}

        @Override
        public void onViewAttachedToWindow(final HeadlineHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof VideoHeadlineHolder) {
                ((VideoHeadlineHolder) holder).setWifiOn(headlineCarousel != null && headlineCarousel.wifiOn);
            }
        }

        @Override
        public void onPlaybackStarted() {
            playbackProgressListener.onPlaybackStarted();
        }

        @Override
        public void onPlaybackPaused() {
		    playbackProgressListener.onPlaybackPaused();
        }

        @Override
        public void onPlaybackEnded() {
		    playbackProgressListener.onPlaybackEnded();
        }
    }
	
	/**
	 * Static carousel card, and base of the video card. Its size is fixed from the screen width
	 * when it is constructed, whatever the layout says.
	 */
	public static class HeadlineHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView timestamp;
        TextView title;
        TextView details;

        /**
         * For a returned width of 1080: width is 864, height is 864/1.78 = 485.39, cut to 485, and
         * text size is 485*0.105 = 50.925, cut to 50 px.
         */
        final int width = (int) (CardUtil.getScreenWidthPixels() * ITEM_SCREEN_PART);
        final int height = (int) (width / ITEM_RATIO);
        final int textSize = (int)(height * ITEM_TEXT_SIZE_PART);

		HeadlineHolder(View view) {
			super(view);
			// Requires the inflated view to already have layout params, which inflating with a
			// parent and attachToRoot false provides. init runs last, so a subclass's init sees
			// the size fields.
			final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			view.setLayoutParams(layoutParams);
            init();
		}

        void init() {
            this.thumbnail = Ui.viewById(itemView, R.id.headline_thumbnail);
			this.timestamp = Ui.viewById(itemView, R.id.item_headline_timestamp);
			this.title = Ui.viewById(itemView, R.id.item_headline_title);
			this.details = Ui.viewById(itemView, R.id.item_headline_details);

			this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            this.timestamp.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            this.details.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }

		/**
		 * The thumbnail comes from the item's URL when it is valid. Otherwise it comes from a
		 * local resource chosen for the item, and if that is not valid either, a placeholder is
		 * shown. A click marks the item as watched and opens it.
		 */
		void bind(@NonNull CarouselViewAdapter adapter, HeadlineItem headlineItem) {
            if (HeadlineUtils.isValidUrl(headlineItem.getThumbnailUrl())) {
                WSIPicasso.load(headlineItem.getThumbnailUrl(), thumbnail, R.drawable.missing_thumb_blue);
            } else {
                final int res = HeadlineUtils.getImageResource(itemView.getContext(), headlineItem);
                if (HeadlineUtils.isValidRes(res)) {
                    thumbnail.setImageResource(res);
                } else {
                    thumbnail.setImageResource(R.drawable.missing_thumb_blue);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.doItemClick(headlineItem);
                }
            });
			this.title.setText(headlineItem.getTitle());
            this.details.setText(headlineItem.getDescription());
        }
	}
}
