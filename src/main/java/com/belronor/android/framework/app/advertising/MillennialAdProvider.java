/*
 * Shows a Millennial Media inline banner inside the controller's ad holder and reports its outcome
 * as analytics events. The constructor starts the ad SDK wrapper and sets the default banner
 * dimensions. Each activation builds a new InlineAd, attaches a listener and sends one request
 * sized from mAdSize. A failed request is logged, counted as AD_FAILED and passed on to the
 * controller, and setAdSize changes the size that the next activation requests.
 */
package com.belronor.android.framework.app.advertising;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.utils.WSIMillennialAds;
import com.belronor.android.framework.log.ALog;

public class MillennialAdProvider extends AdViewController.AdProvider {

    /**
     * Set when an activation succeeds and cleared on deactivation.
     */
    private InlineAd mAdView;

    /**
     * Read by doActivate when it builds the request metadata, so a size change takes effect at the
     * next activation.
     */
    private InlineAd.AdSize mAdSize = InlineAd.AdSize.BANNER;

    private static final int MILLENNIAL_AD_REFRESH_INTERVAL_IN_MILLIS = 0;

    MillennialAdProvider(final Advertising ad, final AdViewController adViewController) {
        super(ad, adViewController);

        // The inherited dp dimensions start at the BANNER size and are recomputed whenever
        // setAdSize runs.
        mAdHeightDp = mAdSize.height;
        mAdWidthDp = mAdSize.width;

        WSIMillennialAds.start();
    }

    /**
     * The listener maps SDK callbacks to analytics events: success sends AD_SERVED, a click sends
     * AD_OPENED, and a failure sends AD_FAILED. The resize, expand, collapse and leave-application
     * callbacks do nothing.
     */
    @Override
    protected void doActivate() {
        super.doActivate();
        try {
            mAdView = InlineAd.createInstance(mAd.getId(), mController.getAdHolder());
            mAdView.setListener(new InlineAd.InlineListener() {

                @Override
                public void onResized(final InlineAd inlineAd, final int width,
                        final int height,
                        final boolean toOriginalSize) {
                }

                @Override
                public void onResize(final InlineAd inlineAd, final int width, final int height) {
                }

                @Override
                public void onRequestSucceeded(final InlineAd inlineAd) {
                    sendEvent(AnalyticEvent.AD_SERVED);
                }

                @Override
                public void onRequestFailed(final InlineAd inlineAd,
                        final InlineAd.InlineErrorStatus errorStatus) {
                    ALog.e.tagMsg(this, errorStatus.toString());
                    sendEvent(AnalyticEvent.AD_FAILED);
                    // The null check keeps a failure callback from notifying a controller that is
                    // not there.
                    if (mController != null) {
                        mController.onAdDeliveryFailed();
                    }
                }

                @Override
                public void onExpanded(final InlineAd inlineAd) {
                }

                @Override
                public void onCollapsed(final InlineAd inlineAd) {
                }

                @Override
                public void onAdLeftApplication(final InlineAd inlineAd) {
                }

                @Override
                public void onClicked(final InlineAd inlineAd) {
                    sendEvent(AnalyticEvent.AD_OPENED);
                }
            });

        } catch (MMException e) {
            ALog.e.tagMsg(this, "Error creating inline ad", e);
        }
        // Covers the case where createInstance threw and no ad view was assigned, so no request is
        // sent.
        if (mAdView != null) {
            mAdView.setRefreshInterval(MILLENNIAL_AD_REFRESH_INTERVAL_IN_MILLIS);
            final InlineAd.InlineAdMetadata inlineAdMetadata = new InlineAd.InlineAdMetadata()
                    .setAdSize(mAdSize);
            mAdView.request(inlineAdMetadata);
        }
    }

    @Override
    protected void doDeactivate() {
        super.doDeactivate();
        // Dropping the reference means the next doActivate creates and requests a new InlineAd
        // instead of reusing this one.
        mAdView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps the framework size enum to the SDK size; for example, w300_h250 selects
     * MEDIUM_RECTANGLE. A value with no case keeps the previous mAdSize, and the dp dimensions are
     * then refreshed from the resulting size so they match mAdSize.
     */
    @Override
    public void setAdSize(final WSIAdSize size) {
        switch (size) {
        case w728_h90:
            mAdSize = InlineAd.AdSize.LEADERBOARD;
            break;
        case w320_h50:
            mAdSize = InlineAd.AdSize.BANNER;
            break;
        case w320_h100:
            mAdSize = InlineAd.AdSize.LARGE_BANNER;
            break;
        case w300_h250:
            mAdSize = InlineAd.AdSize.MEDIUM_RECTANGLE;
            break;
        case w468_h60:
            mAdSize = InlineAd.AdSize.FULL_BANNER;
            break;
        default:
            break;
        }

        mAdHeightDp = mAdSize.height;
        mAdWidthDp = mAdSize.width;
    }
}
