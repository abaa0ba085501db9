/*
 * Stand-in for Toro, the video-in-lists library, which no registry here serves: the members the
 * app calls. Its container plays, once scrolling stops, the first of its players that wants to
 * play, pauses the others, and keeps where each stopped to resume it there.
 */
package im.ene.toro.media;

/** Where a player stopped. */
public class PlaybackInfo {
    private final long resumePosition;

    public PlaybackInfo() {
        this(0);
    }

    public PlaybackInfo(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public long getResumePosition() {
        return resumePosition;
    }
}
