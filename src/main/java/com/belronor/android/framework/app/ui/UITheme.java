package com.belronor.android.framework.app.ui;

import android.support.v4.content.ContextCompat;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.weather.R;

/**
 * The app's looks. The order counts: screens tell the themes apart by their ordinals.
 */
public enum UITheme {
    PHOTO,
    CAROUSEL,
    SCROLL,
    CLASSIC;

    public SkinNavMenu getNavMenuSkin(WSIApp app) {
        return new SkinNavMenu(ContextCompat.getColor(app, R.color.nav_menu_text),
                ContextCompat.getColor(app, R.color.nav_menu_selection),
                ContextCompat.getColor(app, R.color.nav_menu_item),
                ContextCompat.getColor(app, R.color.nav_menu_separator));
    }
}
