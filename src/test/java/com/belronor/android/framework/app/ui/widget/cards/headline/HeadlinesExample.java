/*
 * Builds the headline carousel on an activity with three sample headlines, prints its visible
 * texts and saves a PNG of the window. The other carousel tests reuse `headlines` and `show`.
 * `show` fixes the set-up order: autoplay, view, headlines, attach, start, then one idle of the
 * main looper so posted layout and binding work runs before anything is checked.
 */
package com.belronor.android.framework.app.ui.widget.cards.headline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.MRSSFeedHolder;
import com.belronor.android.framework.app.ui.widget.cards.AutoplayState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The headline carousel on an activity with a few headlines: prints what it shows and writes it
 * to target/screens/headlines.png. Run with {@code mvn -q test -Dtest=HeadlinesExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlinesExample {
    /**
     * Index 1 is the only video item (`MRSSFeedHolder` with a video URL), and the carousel tests
     * depend on that order. Every item expires 24 hours after the call, so none expires during a
     * test.
     */
    static List<HeadlineItem> headlines() {
        long tomorrow = System.currentTimeMillis() + 86_400_000L;
        return Arrays.asList(
                new HeadlineItem("storm", "Storms tonight", "Hail and strong winds after dark", "missing_thumb_blue",
                        "https://news.example.com/storms", tomorrow),
                new MRSSFeedHolder("radar", "Radar loop", "The storm line moves east", null,
                        "https://news.example.com/radar", tomorrow, "https://video.example.com/radar.mp4"),
                new HeadlineItem("heat", "Heat returns", "Highs near 100 by Friday", null,
                        "https://news.example.com/heat", tomorrow));
    }

    static HeadlineCarousel show(Activity activity, AutoplayState autoplay, List<HeadlineItem> headlines) {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        HeadlineCarousel carousel = new HeadlineCarousel(activity);
        // Autoplay is set before the view is made and the headlines are given.
        carousel.setAutoplay(autoplay);
        root.addView(carousel.getView(root));
        carousel.setHeadlines(headlines);
        carousel.onAttach();
        carousel.onStart();
        // Runs the tasks that are due now, without moving the clock, so items are laid out but no
        // timed advance fires.
        shadowOf(Looper.getMainLooper()).idle();
        return carousel;
    }

    /**
     * Walks the view tree depth first. Visibility is checked only on each TextView itself, so a
     * visible TextView inside a hidden parent is still printed.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void example() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        show(activity, AutoplayState.FOREVER, headlines());
        View window = activity.getWindow().getDecorView();
        System.out.println("The headline carousel shows:");
        printTexts(window);
        // The bitmap takes the decor view's laid-out size; `createBitmap` throws if either side is
        // zero.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File file = new File("target/screens/headlines.png");
        // Creates `target/screens` if it is missing; the boolean result is not checked, and a
        // failure shows up when the stream is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 is ignored for PNG, which is lossless. The stream is closed when
            // the try block exits.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Written to " + file);
    }
}
