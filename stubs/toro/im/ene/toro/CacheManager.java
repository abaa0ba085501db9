/*
 * Stand-in for Toro, the video-in-lists library, which no registry here serves: the members the
 * app calls. Its container plays, once scrolling stops, the first of its players that wants to
 * play, pauses the others, and keeps where each stopped to resume it there.
 */
package im.ene.toro;

/** Keys the kept playback positions by the players' orders. */
public interface CacheManager {
    Object getKeyForOrder(int order);

    Integer getOrderForKey(Object key);
}
