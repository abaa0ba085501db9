/*
 * Stand-in for Toro, the video-in-lists library, which no registry here serves: the members the
 * app calls. Its container plays, once scrolling stops, the first of its players that wants to
 * play, pauses the others, and keeps where each stopped to resume it there.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import im.ene.toro.CacheManager;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;

public class Container extends RecyclerView {
    private final Map<Object, PlaybackInfo> kept = new HashMap<>();
    private CacheManager cacheManager;

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            dispatchPlayback();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) {
            stop((ToroPlayer) holder);
            ((ToroPlayer) holder).release();
        }
    }

    private Object key(ToroPlayer player) {
        return cacheManager == null ? player.getPlayerOrder() : cacheManager.getKeyForOrder(player.getPlayerOrder());
    }

    private void stop(ToroPlayer player) {
        if (player.isPlaying()) {
            kept.put(key(player), player.getCurrentPlaybackInfo());
            player.pause();
        }
    }

    /**
     * Plays the first player, by order, that wants to play, from where it stopped, and pauses the
     * others.
     */
    void dispatchPlayback() {
        ToroPlayer chosen = null;
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ToroPlayer && ((ToroPlayer) holder).wantsToPlay()
                    && (chosen == null || ((ToroPlayer) holder).getPlayerOrder() < chosen.getPlayerOrder())) {
                chosen = (ToroPlayer) holder;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ToroPlayer && holder != chosen) {
                stop((ToroPlayer) holder);
            }
        }
        if (chosen != null && !chosen.isPlaying()) {
            PlaybackInfo info = kept.remove(key(chosen));
            chosen.initialize(this, info == null ? new PlaybackInfo() : info);
            chosen.play();
            chosen.onSettled(this);
        }
    }
}
