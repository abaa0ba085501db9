/*
 * Stand-in for ExoPlayer 2, which no registry here serves: the members the app calls. The player
 * plays nothing, but keeps its state and a position that moves with the clock while it plays,
 * over a media of ten seconds, and tells its listeners as the real one does.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays no media: its duration is a fixed ten seconds, its position counts uptime milliseconds
 * while it is set to play and ready, and a task on the main looper moves it to the ended state
 * once the rest has run.
 */
public class SimpleExoPlayer implements Player {
    private static final long DURATION_MS = 10_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = DURATION_MS;
            changeState(STATE_ENDED);
        }
    };
    private boolean playWhenReady;
    /**
     * Starts ready, unlike ExoPlayer, which starts idle until it is prepared.
     */
    private int state = STATE_READY;
    private long position;
    private long startedAt;
    private float volume = 1f;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        position = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        schedule();
        changeState(position >= DURATION_MS ? STATE_ENDED : STATE_READY);
    }

    @Override
    public long getDuration() {
        return DURATION_MS;
    }

    @Override
    public long getCurrentPosition() {
        long played = playWhenReady && state == STATE_READY ? SystemClock.uptimeMillis() - startedAt : 0;
        return Math.min(DURATION_MS, position + played);
    }

    @Override
    public void seekTo(long positionMs) {
        position = Math.max(0, Math.min(DURATION_MS, positionMs));
        startedAt = SystemClock.uptimeMillis();
        schedule();
    }

    public void release() {
        handler.removeCallbacks(end);
        listeners.clear();
        playWhenReady = false;
        state = STATE_IDLE;
    }

    private void schedule() {
        handler.removeCallbacks(end);
        if (playWhenReady && position < DURATION_MS) {
            handler.postDelayed(end, DURATION_MS - position);
        }
    }

    private void changeState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
