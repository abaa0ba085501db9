/*
 * Records which headlines the user has dismissed or revived, in two SharedPreferences files keyed
 * by each headline's unique ID. Dismissing a headline stores its expiration time in seconds,
 * reports a Hide analytics event and marks any matching ad hoc push as dismissed. Reviving moves
 * that stored value into the revealed file.
 */
package com.belronor.android.framework.app.headlines;

import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;

class HeadlinesState {

    private final SharedPreferences mDismissedHeadlinesPrefs;
    private final SharedPreferences mRevealedHeadlinesPrefs;
    private final WSIApp mWsiApp;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the two preference files.
     */
    HeadlinesState(final WSIApp wsiApp) {
        mWsiApp = wsiApp;
        mDismissedHeadlinesPrefs = wsiApp
                .getSharedPreferences("dismissed_headlines", 0);
        mRevealedHeadlinesPrefs = wsiApp
                .getSharedPreferences("revealed_headlines", 0);
    }

    /**
     * When the app has no analytics provider, the event is dropped without error.
     */
    private void onAnalyticsEvent(final AnalyticEvent event, final String... dimesions) {
        final IAnalyticsProvider analyticsProvider = mWsiApp.getAnalyticsProvider();
        if (analyticsProvider != null) {
            analyticsProvider.onEvent(event, dimesions);
        }
    }

    /**
     * Only the presence of the key matters here, not the expiration value stored under it.
     */
    public boolean isDismissed(final HeadlineItem item) {
        return item != null && mDismissedHeadlinesPrefs.contains(item.getUniqueID());
    }

    void markHeadlineDismissed(final HeadlineItem item, int position) {
        if (item == null) {
            return;
        }

        String headlineID = item.getUniqueID();
        // For Analytics
        String dismissedTotal = String.valueOf(1 + mDismissedHeadlinesPrefs.getAll().size());
        String slot = String.valueOf(position + 1); // 0 ... n----> 1 ... (n + 1)
        onAnalyticsEvent(AnalyticEvent.HEADLINE_VISIBILITY, "Hide", slot, dismissedTotal);

        // Stored in seconds; an expiration of 1,700,500 ms becomes 1700.
        long expirationTime = item.getExpirationTimeMillis() / 1000;
        mDismissedHeadlinesPrefs.edit().putLong(headlineID, expirationTime).apply();

        if (mWsiApp.getPushManager().getAdHocPushInfo(headlineID) != null) {
            mWsiApp.getPushManager().markAdHocDismissed(headlineID);
        }
    }

    void reviveHeadline(final String headlineId) {
        final SharedPreferences.Editor revealedHeadlinesEditor = mRevealedHeadlinesPrefs.edit();
        // -999 is the default returned when the key is absent, so only a headline that is
        // currently dismissed gets moved. The revealed entry is written before the dismissed entry
        // is removed.
        final long dissmisedOn = mDismissedHeadlinesPrefs.getLong(headlineId, -999);
        if (dissmisedOn != -999) {
            revealedHeadlinesEditor.putLong(headlineId, dissmisedOn);
            revealedHeadlinesEditor.apply();
            final SharedPreferences.Editor dismissedHeadlinesEditor = mDismissedHeadlinesPrefs.edit();
            dismissedHeadlinesEditor.remove(headlineId);
            dismissedHeadlinesEditor.apply();
        }
    }
}
