/*
 * Stand-in for the Millennial Media ad SDK, which no registry here serves: the members the app
 * calls. It is an ad server with no inventory: every request fails, as no ad is to be had.
 */
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * An inline placement that never fills: each request reports failure to its listener on the main
 * thread.
 */
public class InlineAd {
    /** The banner sizes, in dp. */
    public enum AdSize {
        BANNER(320, 50),
        LEADERBOARD(728, 90),
        LARGE_BANNER(320, 100),
        MEDIUM_RECTANGLE(300, 250),
        FULL_BANNER(468, 60);

        public final int width;
        public final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }

    public static class InlineErrorStatus {
        private final String description;

        InlineErrorStatus(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return "InlineErrorStatus: " + description;
        }
    }

    public static class InlineAdMetadata {
        private AdSize adSize = AdSize.BANNER;

        public InlineAdMetadata setAdSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }
    }

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InlineListener listener;
    private int refreshInterval;

    private InlineAd(String placementId) {
        this.placementId = placementId;
    }

    public static InlineAd createInstance(String placementId, ViewGroup adContainer) throws MMException {
        if (!MMSDK.isInitialized()) {
            throw new MMException("the SDK is not initialized");
        }
        // The container is ignored here, unlike the ad SDK, which shows the ad inside it.
        return new InlineAd(placementId);
    }

    public void setListener(InlineListener listener) {
        this.listener = listener;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    /** Answers, on the main thread, that no ad fills the placement. */
    public void request(final InlineAdMetadata metadata) {
        // Nothing is fetched and the metadata is ignored, whereas the ad SDK requests an ad of the
        // given size.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRequestFailed(InlineAd.this, new InlineErrorStatus("no ad to fill " + placementId));
                }
            }
        });
    }
}
