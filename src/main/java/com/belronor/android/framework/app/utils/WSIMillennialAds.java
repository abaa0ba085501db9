/*
 * Keeps one app-wide wrapper around MMSDK initialization. create stores the Application once, and
 * later calls keep the first instance. start initializes the SDK until it succeeds and reports
 * whether it is initialized. After an MMException it retries on the next call. create must run
 * before start, which calls through the stored instance.
 */
package com.belronor.android.framework.app.utils;

import android.app.Application;

import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;

public class WSIMillennialAds {

    private static WSIMillennialAds mInstance = null;

    private final Application mContext;

    private boolean mIsInitialized = false;

    private WSIMillennialAds(Application application) {
        mContext = application;
    }

    public static void create(Application application) {
        if (null == mInstance) {
            mInstance = new WSIMillennialAds(application);
        }
    }

    private boolean doStart() {
        if (!mIsInitialized) {
            try {
                MMSDK.initialize(mContext);
                mIsInitialized = true;
            } catch (MMException e) {
                mIsInitialized = false;
            }
        }
        return mIsInitialized;
    }

    public static String getVersion() {
        return "6.4.0-0220c20";
    }

    public static boolean start() {
        return mInstance.doStart();
    }
}
