/*
 * Reads the screen width in pixels from the system's display metrics, without needing any context.
 */
package com.belronor.android.framework.app.ui.widget.cards;

import android.content.res.Resources;

/**
 * Measures for the cards.
 */
public final class CardUtil {
    private CardUtil() {
    }

    public static int getScreenWidthPixels() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
