/*
 * Checks that a dismissed headline is remembered across starts, and that it can be revived. Each
 * `HeadlinesState` built from the same app reads what an earlier one wrote, so a fresh instance
 * stands in for a restart. The first test dismisses a headline through one instance and checks it
 * through new ones, looking in the log for the visibility event. The second test seeds the push
 * manager's stored ad-hoc alerts directly, then dismisses the headline of the same id.
 */
package com.belronor.android.framework.app.headlines;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belronor.android.framework.app.WSIApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Which headlines the user dismissed, kept across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadlinesStateTest {
    private final WSIApp app = WSIApp.from(RuntimeEnvironment.getApplication());
    /**
     * Expires one day ahead (86,400,000 ms is 24 hours), so the headline is still live while the
     * test runs.
     */
    private final HeadlineItem storm = new HeadlineItem("storm", "Storms tonight", "", null, null,
            System.currentTimeMillis() + 86_400_000L);

    @Test
    public void aDismissedHeadlineStaysDismissedUntilRevived() {
        // Clears earlier log lines so that the search below can match only this dismissal's event.
        ShadowLog.clear();
        // The instance is dropped at once; only what it stored can reach `restarted`.
        new HeadlinesState(app).markHeadlineDismissed(storm, 2);
        // a new start reads what the last one kept
        HeadlinesState restarted = new HeadlinesState(app);
        assertTrue(restarted.isDismissed(storm));
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // `|=` keeps the flag set once any one log line matches; the event text must include
            // exactly `[Hide, 3, 1]` for this call with 2.
            reported |= item.msg.contains("event HEADLINE_VISIBILITY [Hide, 3, 1]");
        }
        assertTrue(reported);

        // Revival is by id string, not by item, and a fresh instance must then see the headline as
        // not dismissed.
        restarted.reviveHeadline("storm");
        assertFalse(new HeadlinesState(app).isDismissed(storm));
        // A null item is reported as not dismissed rather than failing.
        assertFalse(restarted.isDismissed(null));
    }

    @Test
    public void dismissingAHeadlineDismissesItsAdHocAlert() {
        // an ad-hoc alert that came with the headline, as the push service keeps it
        app.getSharedPreferences("adhoc_pushes", Context.MODE_PRIVATE).edit().putString("storm", "received").commit();
        // Precondition: the seeded alert starts out not dismissed, so the assertion after the
        // dismissal shows a change.
        assertFalse(app.getPushManager().getAdHocPushInfo("storm").dismissed);
        new HeadlinesState(app).markHeadlineDismissed(storm, 0);
        assertTrue(app.getPushManager().getAdHocPushInfo("storm").dismissed);
    }
}
