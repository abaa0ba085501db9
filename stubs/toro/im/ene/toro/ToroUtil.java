/*
 * Stand-in for Toro, the video-in-lists library, which no registry here serves: the members the
 * app calls. Its container plays, once scrolling stops, the first of its players that wants to
 * play, pauses the others, and keeps where each stopped to resume it there.
 */
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {
    private ToroUtil() {
    }

    /**
     * @return the part of the player's view that its parent shows, 0 to 1
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View view = player.getPlayerView();
        Rect visible = new Rect();
        Rect shown = new Rect();
        if (view.getWidth() == 0 || view.getHeight() == 0 || !(parent instanceof View)
                || !view.getGlobalVisibleRect(visible) || !((View) parent).getGlobalVisibleRect(shown)
                || !visible.intersect(shown)) {
            return 0;
        }
        return visible.width() * visible.height() / (float) (view.getWidth() * view.getHeight());
    }
}
