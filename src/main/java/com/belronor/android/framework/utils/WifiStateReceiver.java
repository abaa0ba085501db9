package com.belronor.android.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import javax.annotation.Nullable;

/**
 * Tells of the network changing, such as Wi-Fi coming or going: once when registered, then at
 * each change.
 */
public class WifiStateReceiver extends BroadcastReceiver {
    @Nullable
    private Runnable mOnChange;

    public void register(Context context, Runnable onChange) {
        mOnChange = onChange;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        onChange.run();
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
        mOnChange = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mOnChange != null) {
            mOnChange.run();
        }
    }
}
