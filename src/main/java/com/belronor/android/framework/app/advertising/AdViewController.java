package com.belronor.android.framework.app.advertising;

import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.log.ALog;

/**
 * Shows the banner of an ad placement in an ad holder while the screen shown requires ads: the
 * ad network's provider asks for an ad when the controller is activated. An ad that cannot be
 * delivered leaves the holder hidden.
 */
public class AdViewController {
    /**
     * An ad network's banner in the controller's holder.
     */
    public abstract static class AdProvider {
        protected final Advertising mAd;
        protected final AdViewController mController;
        protected int mAdHeightDp;
        protected int mAdWidthDp;

        protected AdProvider(Advertising ad, AdViewController controller) {
            mAd = ad;
            mController = controller;
        }

        protected void doActivate() {
            ViewGroup holder = mController.getAdHolder();
            float density = holder.getResources().getDisplayMetrics().density;
            holder.getLayoutParams().height = Math.round(mAdHeightDp * density);
            holder.setVisibility(View.VISIBLE);
        }

        protected void doDeactivate() {
            mController.getAdHolder().removeAllViews();
            mController.getAdHolder().setVisibility(View.GONE);
        }

        public void onDestroy() {
            doDeactivate();
        }

        public abstract void setAdSize(WSIAdSize size);

        protected void sendEvent(AnalyticEvent event) {
            WSIApp.from(mController.getAdHolder().getContext()).getAnalyticsProvider().onEvent(event, new String[] {mAd.getId()});
        }
    }

    private final ViewGroup mAdHolder;
    private final AdProvider mProvider;
    private boolean mActive;

    public AdViewController(ViewGroup adHolder, Advertising ad) {
        mAdHolder = adHolder;
        mProvider = new MillennialAdProvider(ad, this);
    }

    public ViewGroup getAdHolder() {
        return mAdHolder;
    }

    /**
     * Asks for an ad when the screen shown requires ads, and takes it away when not.
     */
    public void setActive(boolean active) {
        if (active && !mActive) {
            mProvider.doActivate();
        } else if (!active && mActive) {
            mProvider.doDeactivate();
        }
        mActive = active;
    }

    /**
     * No ad came: the holder goes until the next screen that requires ads asks again.
     */
    public void onAdDeliveryFailed() {
        ALog.d.tagMsg(this, "no ad delivered");
        mAdHolder.setVisibility(View.GONE);
        mActive = false;
    }
}
