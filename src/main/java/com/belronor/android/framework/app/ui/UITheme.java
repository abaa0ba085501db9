/*
 * Names the app's four looks. Both methods ignore which look they are called on, so every look
 * gets the map destinations MAP and ALERT_MAP and the same four navigation menu colours from the
 * app's resources.
 */
package com.belronor.android.framework.app.ui;

import android.support.v4.content.ContextCompat;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

import java.util.EnumSet;
import java.util.Set;

/**
 * The app's looks.
 */
public enum UITheme {
    PHOTO,
    CAROUSEL,
    SCROLL,
    CLASSIC;

    /**
     * @return the destinations whose screen shows a map
     */
    public Set<DestinationEndPoint> getDestinationsWithMap() {
        // A new EnumSet is made on each call, so a caller that changes it affects no other caller.
        return EnumSet.of(DestinationEndPoint.MAP, DestinationEndPoint.ALERT_MAP);
    }

    public SkinNavMenu getNavMenuSkin(WSIApp app) {
        return new SkinNavMenu(ContextCompat.getColor(app, R.color.nav_menu_text),
                ContextCompat.getColor(app, R.color.nav_menu_selection),
                ContextCompat.getColor(app, R.color.nav_menu_item),
                ContextCompat.getColor(app, R.color.nav_menu_separator));
    }
}
