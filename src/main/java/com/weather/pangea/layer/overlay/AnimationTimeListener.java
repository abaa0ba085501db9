/*
 * Tracks three times from animation events: the current time of the displayed frame, the loading
 * time of the frame being fetched, and an optional prefetch time for the frame after it. Each
 * handler updates these fields and then calls the single OnTimeChangeListener, which reads them
 * back through the getters. A stop with nothing to change is the only case that skips the call.
 * Both long times start at -1 until an event sets them.
 */
package com.weather.pangea.layer.overlay;

import com.weather.pangea.animation.FrameData;
import com.weather.pangea.event.AnimationStoppedEvent;
import com.weather.pangea.event.FrameChangingEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.internal.Preconditions;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.NotThreadSafe;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NotThreadSafe
public class AnimationTimeListener {
    interface OnTimeChangeListener {
        void onTimeChange();
    }

    private final OnTimeChangeListener changeListener;

    private long currentTime = -1;
    private long loadingTime = -1;
    private @Nullable Long prefetchTime;

    AnimationTimeListener(OnTimeChangeListener changeListener) {
        this.changeListener = Preconditions.checkNotNull(changeListener, "changeListener cannot be null");
    }

    long getCurrentTime() {
        return currentTime;
    }

    long getLoadingTime() {
        return loadingTime;
    }

    @CheckForNull
    Long getPrefetchTime() {
        return prefetchTime;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimationStopped(AnimationStoppedEvent event) {
        prefetchTime = null;
        // Once stopped, loading falls back to the current time; if they already match, the
        // listener is not called.
        if (loadingTime != currentTime) {
            loadingTime = currentTime;
            changeListener.onTimeChange();
        }
    }

    @Subscribe
    public void onFrameChanging(FrameChangingEvent event) {
        // With no thread mode given, EventBus runs this on the posting thread; currentTime stays
        // unchanged until a TimeChangedEvent arrives.
        loadingTime = event.getNewFrame().getTime();

        FrameData futureFrame = event.getNextFrame();
        prefetchTime = futureFrame == null ? null : futureFrame.getTime();
        changeListener.onTimeChange();
    }

    /**
     * Being sticky, registering delivers the last posted TimeChangedEvent at once, so the times
     * are set right after registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTimeChanged(TimeChangedEvent event) {
        currentTime = event.getTime();
        loadingTime = currentTime;
        changeListener.onTimeChange();
    }

    @Override
    public String toString() {
        return "AnimationTimeListener{" +
                "currentTime=" + currentTime +
                ", loadingTime=" + loadingTime +
                ", prefetchTime=" + prefetchTime +
                '}';
    }
}
