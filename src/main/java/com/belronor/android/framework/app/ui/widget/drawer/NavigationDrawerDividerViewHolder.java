/*
 * Binds divider rows. It paints the separator view with the skin's separator color and sets its
 * left and bottom margins from dimension resource ids held by the item, where -1 means no margin.
 * The background drawable offered by the adapter is ignored, so dividers never show the selection
 * highlight.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

class NavigationDrawerDividerViewHolder extends NavigationDrawerViewHolder {

    private View mDivider;

    NavigationDrawerDividerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(final int itemPosition,
                         final SkinNavMenu style,
                         final NavigationDrawerItem item,
                         boolean isLocationServicesEnabled) {

        mDivider.setBackgroundColor(style.separatorColor);

        final int leftMarginId = item.getMarginIdLeft();
        // The else branch resets the margin to 0, because a recycled holder may still carry a
        // margin from an earlier divider.
        if (leftMarginId != -1) {

            final Context appContext = WSIApp.from(mDivider.getContext());
            // getDimension returns pixels as a float, and the cast truncates them toward zero.
            final int leftMargin = (int) appContext.getResources().getDimension(leftMarginId);
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
            lp.setMargins(leftMargin, 0 , 0, 0);
        } else {
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
            lp.setMargins(0, 0 , 0, 0);
        }


        final int bottomMarginId = item.getMarginIdBottom();
        // Without a bottom id the bottom margin stays 0, because both left-margin branches above
        // already set it to 0.
        if ( bottomMarginId != -1) {

            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
            final Context appContext = WSIApp.from(mDivider.getContext());
            // Reuses the left margin set just above, so the bottom margin does not wipe it, whatever
            // the layout direction; top and right stay 0.
            final int currMarginLeft = lp.leftMargin;
            final int bottomMargin = (int) appContext.getResources().getDimension(bottomMarginId);
            lp.setMargins(currMarginLeft, 0, 0, bottomMargin);

        }
    }

    @Override
    protected void initViews(View view) {
        // This holder looks up only the separator view.
        mDivider = Ui.viewById(view, R.id.drawer_separator_in_list);
    }

    @Override
    public void setBackground(Drawable drawable) {

    }
}
