/*
 * Stand-in for Toro, the video-in-lists library, which no registry here serves: the members the
 * app calls. Its container plays, once scrolling stops, the first of its players that wants to
 * play, pauses the others, and keeps where each stopped to resume it there.
 */
package im.ene.toro;

import android.net.Uri;
import android.view.View;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public interface ToroPlayer {
    interface EventListener {
        void onBuffering();

        void onPlaying();

        void onPaused();

        void onCompleted();
    }

    Uri getMediaUri();

    View getPlayerView();

    PlaybackInfo getCurrentPlaybackInfo();

    void initialize(Container container, PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    boolean wantsToPlay();

    int getPlayerOrder();

    void onSettled(Container container);
}
