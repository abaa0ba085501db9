/*
 * Holds four colour values for the navigation drawer, fixed at construction and read directly
 * through public final fields; nothing here checks or converts them.
 */
package com.belronor.android.framework.app.settings.skin;

/**
 * The navigation drawer's colours.
 */
public class SkinNavMenu {
    public final int textPrimaryColor;
    public final int selectionBgColor;
    public final int itemBgColor;
    public final int separatorColor;

    public SkinNavMenu(int textPrimaryColor, int selectionBgColor, int itemBgColor, int separatorColor) {
        this.textPrimaryColor = textPrimaryColor;
        this.selectionBgColor = selectionBgColor;
        this.itemBgColor = itemBgColor;
        this.separatorColor = separatorColor;
    }
}
