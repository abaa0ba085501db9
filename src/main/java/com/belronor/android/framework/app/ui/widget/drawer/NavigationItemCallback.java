package com.belronor.android.framework.app.ui.widget.drawer;

/**
 * What a drawer item does when chosen.
 */
public interface NavigationItemCallback {
    void performAction();
}
