package com.belronor.android.framework.app.advertising;

/**
 * The banner sizes the app asks ad networks for, width by height in dp.
 */
public enum WSIAdSize {
    w728_h90,
    w320_h50,
    w320_h100,
    w300_h250,
    w468_h60
}
