/*
 * Drives the headline carousel only through its public calls and the views it draws, on a
 * Robolectric activity. `HeadlinesExample.show` builds and starts the carousel, and `run` moves
 * the paused main looper's clock on so timed advances and playback happen. Connectivity is
 * switched by replacing the shadow connectivity manager's active network and then broadcasting
 * `CONNECTIVITY_ACTION`. The tests check paging, swipes, the link a tap opens, and Wi-Fi-only
 * video playback that resumes after a detach and attach.
 */
package com.belronor.android.framework.app.ui.widget.cards.headline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.ui.widget.cards.AutoplayState;
import com.belronor.android.weather.R;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The headline carousel through its public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlineCarouselTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void run(long millis) {
        // Runs every main-looper task due within the given time while moving the clock on, so
        // delayed posts such as the carousel's advance timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.card_headline_recycler);
    }

    /** The headline wholly in view. */
    private int shown() {
        // Returns -1 when no item is wholly on screen, for example midway through a scroll.
        return ((LinearLayoutManager) list().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private void wifi(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is connected in both cases; only its type changes, Wi-Fi or mobile.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void carouselShowsPagesAdvancesAndOpensItsHeadlines() {
        List<HeadlineItem> headlines = new ArrayList<>(HeadlinesExample.headlines());
        // Drops the video item at index 1, leaving the two plain headlines "storm" and "heat".
        headlines.remove(1);
        HeadlinesExample.show(activity, AutoplayState.ONCE, headlines);
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(0, shown());
        assertEquals("Storms tonight", ((TextView) list().getChildAt(0).findViewById(R.id.item_headline_title)).getText().toString());

        // after ten seconds on a headline the carousel moves on, one headline at a time
        run(12_000);
        // 12,000 ms passes the ten-second dwell once but not twice, so the carousel has moved
        // exactly one place.
        assertEquals(1, shown());
        // a swipe back goes one headline back
        list().fling(-4000, 0);
        run(2_000);
        assertEquals(0, shown());

        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // A tap on the headline starts a view intent for the headline's own link.
        assertEquals("https://news.example.com/storms", opened.getDataString());
    }

    @Test
    public void videosPlayOnlyOnWifiAndResumeWhereTheyStopped() {
        // Puts the video item ("radar") first, so it is the card shown at position 0.
        List<HeadlineItem> videoFirst = Arrays.asList(HeadlinesExample.headlines().get(1), HeadlinesExample.headlines().get(0));
        wifi(false);
        HeadlineCarousel carousel = HeadlinesExample.show(activity, AutoplayState.ONCE, videoFirst);
        run(1_000);
        SimpleExoPlayerView player = list().getChildAt(0).findViewById(R.id.simple_exoplayer_view);
        // On mobile data no player is attached to the video view.
        assertNull(player.getPlayer());

        wifi(true);
        // The broadcast makes the carousel re-read connectivity; changing the shadow network alone
        // is not enough for it to start playing.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(3_000);
        long playedTo = player.getPlayer().getCurrentPosition();
        // After 3,000 ms on Wi-Fi at least 2,500 ms must have played, allowing some time for
        // start-up.
        assertTrue(playedTo >= 2_500);

        // the card goes away and comes back: the video goes on from where it stopped
        carousel.onDetach();
        run(5_000);
        carousel.onAttach();
        run(500);
        // `>=` rather than equality: playback resumes at the saved position and may have moved on
        // during the 500 ms run.
        assertTrue(player.getPlayer().getCurrentPosition() >= playedTo);

        // Wi-Fi goes while it plays: the video stops, and no timer swipes the carousel away from it
        wifi(false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 12,000 ms is longer than the ten-second dwell, so staying at 0 shows that the advance
        // timer is not running while the stopped video is shown.
        run(12_000);
        assertEquals(0, shown());
    }
}
