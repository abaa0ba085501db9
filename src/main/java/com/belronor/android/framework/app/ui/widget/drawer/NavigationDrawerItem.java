/*
 * Holds the data for one drawer row: label, type, icons, right-hand label, click callback,
 * destination, an optional location and the resource ids of the divider margins. The constructor
 * derives the type from the destination and the name: HOME gives the headline-badge type, INVALID
 * with an empty name gives a divider, and anything else stays simple. setType can override the
 * derived type afterwards, and the follow-me type is only reachable that way here. The adapter
 * uses the type directly as the RecyclerView view type.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.text.TextUtils;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.DestinationEndPoint;

public class NavigationDrawerItem {
    /**
     * These values are also the RecyclerView view types that the adapter passes to the holder
     * factory.
     */
    public static final int DRAWER_ITEM_WITH_HEADLINE_BADGE = 0;
    public static final int DRAWER_ITEM_TYPE_SIMPLE = 1;
    public static final int DRAWER_ITEM_TYPE_DIVIDER = 2;
    public static final int DRAWER_ITEM_TYPE_FOLLOW_ME = 3;

    private CharSequence mName;
    private int mType = DRAWER_ITEM_TYPE_SIMPLE;
    /**
     * -1 means no icon; the standard holder also treats 0 that way.
     */
    int mIconLeftId = -1;
    private int mIconRightId = -1;
    private String mIndicatorRightLabel;
    private final NavigationItemCallback mItemCallBack;
    private final DestinationEndPoint mDestinationEndPoing;
    private WSILocation mLocation;
    private int mMarginLeftId = -1;
    private int mMarginBottomId = -1;


    public NavigationDrawerItem(CharSequence name, NavigationItemCallback itemCallBack, DestinationEndPoint destinationEndPoint) {
        mName = name;
        mItemCallBack = itemCallBack;
        mDestinationEndPoing = destinationEndPoint;

        // For example, an empty name with INVALID makes a divider, while a non-empty name with
        // INVALID stays a simple row.
        if (DestinationEndPoint.HOME == mDestinationEndPoing) {
            mType = DRAWER_ITEM_WITH_HEADLINE_BADGE;
        } else if (DestinationEndPoint.INVALID == mDestinationEndPoing
                && TextUtils.isEmpty(mName)) {
            mType = DRAWER_ITEM_TYPE_DIVIDER;
        }
    }

    public WSILocation getLocation() {
        return mLocation;
    }

    public DestinationEndPoint getDestinationEndPoint() {
        return mDestinationEndPoing;
    }

    public CharSequence getName() {
        return mName;
    }

    public void setName(CharSequence name) {
        mName = name;
    }

    public int getType() {
        return mType;
    }

    public void setType(final int type) {
        mType = type;
    }

    int getIconRightId() {
        return mIconRightId;
    }

    public void setDrawerRightIconId(int iconRightId) {
        mIconRightId = iconRightId;
    }

    int getIconLeftId() {
        return mIconLeftId;
    }

    /**
     * Returns this, so the call can be chained onto the constructor.
     */
    public NavigationDrawerItem setDrawerLeftIconId(int iconLeftId) {
        mIconLeftId = iconLeftId;
        return this;
    }

     String getIndicatorRightLabel() {
        return mIndicatorRightLabel;
    }

    public void setIndicatorRightLabel(String indicatorRightLabel) {
        mIndicatorRightLabel = indicatorRightLabel;
    }

    public void setLocation(WSILocation mLocation) {
        this.mLocation = mLocation;
    }

    /**
     * Returns true only if a callback was set and has run; an item built with a null callback,
     * like the divider, returns false.
     */
    public boolean performAction() {
        boolean result = false;
        if (mItemCallBack != null) {
            mItemCallBack.performAction();
            result = true;
        }
        return result;
    }

    /**
     * Both values are dimension resource ids read by the divider holder; -1 means no margin on
     * that side.
     */
    public void setMarginsLeftBottom(int left, int bottom) {
        mMarginLeftId = left;
        mMarginBottomId = bottom;
    }

    public int getMarginIdBottom() {
        return mMarginBottomId;
    }

    public int getMarginIdLeft() {
        return mMarginLeftId;
    }
}
