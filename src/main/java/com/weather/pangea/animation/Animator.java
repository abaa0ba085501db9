package com.weather.pangea.animation;

import android.os.Handler;
import android.os.Looper;

import com.weather.pangea.event.AnimationPlayStateChangedEvent;
import com.weather.pangea.event.AnimationStartedEvent;
import com.weather.pangea.event.AnimationStoppedEvent;
import com.weather.pangea.event.FrameChangingEvent;
import com.weather.pangea.event.TimeChangedEvent;
import com.weather.pangea.internal.Preconditions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.NotThreadSafe;

/**
 * Loops through frame times on the main thread. Each frame shown is posted on the layers' event
 * bus as a frame change, with the frame after it to preload, and as the map's new time. The first
 * and last frames may stay longer than the others. Used on the main thread only.
 */
@NotThreadSafe
public class Animator {
    private final EventBus eventBus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            showFrame((currentFrame + 1) % frames.size());
            schedule();
        }
    };
    private List<Long> frames = Collections.emptyList();
    private int currentFrame = -1;
    private long playRate = 500;
    private long firstFrameDwell;
    private long lastFrameDwell;
    private boolean playing;

    public Animator(EventBus eventBus) {
        this.eventBus = Preconditions.checkNotNull(eventBus, "eventBus cannot be null");
    }

    /**
     * Takes new frame times, earliest first. The frame shown stays shown where the new times hold
     * it; otherwise nothing is shown until the next frame.
     */
    public void setFrames(List<Long> times) {
        Long shown = currentFrame >= 0 ? frames.get(currentFrame) : null;
        frames = new ArrayList<>(times);
        currentFrame = shown == null ? -1 : frames.indexOf(shown);
        if (frames.isEmpty()) {
            stop();
        }
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * @return the time from one frame to the next, on average
     */
    public long getPeriodPerFrame() {
        return frames.size() < 2 ? 0 : (frames.get(frames.size() - 1) - frames.get(0)) / (frames.size() - 1);
    }

    /**
     * @return how long each frame shows, in milliseconds
     */
    public long getPlayRate() {
        return playRate;
    }

    public void setPlayRate(long playRate) {
        this.playRate = Math.max(1, playRate);
    }

    /**
     * @param first how much longer than the others the first frame shows, in milliseconds
     * @param last how much longer the last frame shows
     */
    public void setDwell(long first, long last) {
        firstFrameDwell = Math.max(0, first);
        lastFrameDwell = Math.max(0, last);
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public long getFrameTime(int index) {
        return frames.get(index);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (playing || frames.isEmpty()) {
            return;
        }
        playing = true;
        eventBus.post(new AnimationStartedEvent());
        eventBus.post(new AnimationPlayStateChangedEvent(true));
        schedule();
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(nextFrame);
        eventBus.post(new AnimationStoppedEvent());
        eventBus.post(new AnimationPlayStateChangedEvent(false));
    }

    /**
     * Shows a frame: posts its change and its time.
     */
    public void showFrame(int index) {
        currentFrame = index;
        long time = frames.get(index);
        FrameData next = frames.size() > 1 ? new FrameData(frames.get((index + 1) % frames.size())) : null;
        eventBus.post(new FrameChangingEvent(new FrameData(time), next));
        eventBus.postSticky(new TimeChangedEvent(time));
    }

    private void schedule() {
        long delay = playRate + (currentFrame == 0 ? firstFrameDwell : 0)
                + (currentFrame == frames.size() - 1 ? lastFrameDwell : 0);
        handler.postDelayed(nextFrame, delay);
    }
}
