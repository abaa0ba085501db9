/*
 * Binds the common parts of a drawer row. It shows the left and right icons from the item's
 * resource ids, hiding an icon when its id is -1 or 0, and sets the right indicator label. The
 * left icon view is used without a check, while the right icon and indicator views may be missing
 * from a layout and are skipped when absent.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

class NavigationDrawerStandartViewHolder extends NavigationDrawerViewHolder {

    private ImageView mIconLeft;
    private ImageView mIconRight;
    private TextView mIndicatorRightLabel;

    NavigationDrawerStandartViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(int itemPosition,
                         final SkinNavMenu colors,
                         final NavigationDrawerItem item,
                         boolean isLocationServicesEnabled){
        super.bindData(itemPosition, colors, item, isLocationServicesEnabled);
        final int iconLeftId = item.getIconLeftId();
        // -1 is the item's default for an unset icon, and 0 is never a valid Android resource id,
        // so both hide the view.
        if (iconLeftId != -1 && iconLeftId != 0) {
            mIconLeft.setImageResource(iconLeftId);
            mIconLeft.setVisibility(View.VISIBLE);
        } else {
            mIconLeft.setVisibility(View.GONE);
        }

        // Not every row layout has a right icon, so a missing view is skipped.
        if (mIconRight != null ) {
            final int iconRightId = item.getIconRightId();
            if (iconRightId != -1 && iconRightId != 0) {
                mIconRight.setImageResource(iconRightId);
                mIconRight.setVisibility(View.VISIBLE);
            } else {
                mIconRight.setVisibility(View.GONE);
            }
        }
        if (mIndicatorRightLabel != null) {
            // Set even when the label is null, which clears text left over on a recycled row.
            mIndicatorRightLabel.setText(item.getIndicatorRightLabel());
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The base views are looked up first by the super call, and then this row's extra views
        // are found in the same inflated layout.
        mIconLeft = Ui.viewById(view, R.id.drawer_left_icon);
        mIconRight = Ui.viewById(view, R.id.drawer_right_icon);
        mIndicatorRightLabel = Ui.viewById(view, R.id.drawer_right_indicator_text);
    }
}
