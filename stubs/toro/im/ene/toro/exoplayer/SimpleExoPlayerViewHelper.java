/*
 * Stand-in for Toro, the video-in-lists library, which no registry here serves: the members the
 * app calls. Its container plays, once scrolling stops, the first of its players that wants to
 * play, pauses the others, and keeps where each stopped to resume it there.
 */
package im.ene.toro.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

/** Plays a player's media with an ExoPlayer in its player view. */
public class SimpleExoPlayerViewHelper {
    private final ToroPlayer player;
    private final Uri mediaUri;
    private final List<ToroPlayer.EventListener> playerListeners = new CopyOnWriteArrayList<>();
    private SimpleExoPlayer exoPlayer;
    private Player.EventListener eventListener;

    public SimpleExoPlayerViewHelper(Container container, ToroPlayer player, Uri mediaUri, String fileExt) {
        this.player = player;
        this.mediaUri = mediaUri;
    }

    public void addPlayerEventListener(ToroPlayer.EventListener listener) {
        playerListeners.add(listener);
    }

    public void removePlayerEventListener(ToroPlayer.EventListener listener) {
        playerListeners.remove(listener);
    }

    public void setEventListener(Player.EventListener listener) {
        eventListener = listener;
    }

    public void initialize(PlaybackInfo playbackInfo) {
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer();
            exoPlayer.addListener(new StateListener());
            ((SimpleExoPlayerView) player.getPlayerView()).setPlayer(exoPlayer);
        }
        exoPlayer.seekTo(playbackInfo.getResumePosition());
    }

    public PlaybackInfo getLatestPlaybackInfo() {
        return new PlaybackInfo(exoPlayer == null ? 0 : exoPlayer.getCurrentPosition());
    }

    public void play() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() == Player.STATE_READY;
    }

    public void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /** Hands the player's state on to the event listener and the player's listeners. */
    private final class StateListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (eventListener != null) {
                eventListener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            for (ToroPlayer.EventListener listener : playerListeners) {
                if (playbackState == Player.STATE_ENDED) {
                    listener.onCompleted();
                } else if (playWhenReady) {
                    listener.onPlaying();
                } else {
                    listener.onPaused();
                }
            }
        }
    }
}
