/*
 * Builds the drawer row for the follow-me location. When location permission is missing, the row
 * shows a switch; when it is granted, the row shows the short description of the current GPS
 * location instead. Turning the switch on passes the row's adapter position to the shared item
 * action helper as a location click. Each bind resets the switch to unchecked, so it works as a
 * trigger rather than a stored setting. The save button from the parent class is forced hidden
 * whenever the switch is showing.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

public class FollowMeViewHolder extends NavigationDrawerSavingViewHolder {

    private CompoundButton mFollowMeSwBtn;
    private TextView mFollowMeTx;

    public FollowMeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mFollowMeTx = Ui.viewById(view, R.id.follow_me_txt);
        mFollowMeSwBtn = Ui.viewById(view, R.id.followMe_swbtn);
        mFollowMeSwBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the switch on acts. The reset to unchecked during binding also
                // reaches this listener, but with false, so it does nothing.
                if (isChecked) {
                    mItemActionHelper.onLocationClicked(getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void bindData(int itemPosition,
                         final SkinNavMenu colors,
                         final NavigationDrawerItem item,
                         boolean isLocationServicesEnabled) {
        super.bindData(itemPosition, colors, item, isLocationServicesEnabled);
        mFollowMeTx.setTextColor(colors.textPrimaryColor);
        mTitle.setTextColor(colors.textPrimaryColor);
        mTitle.setAlpha(0.6f);
        mTitle2.setVisibility(View.GONE);
        // The flag is the location-permission state passed by the adapter. The switch shows only
        // without permission, and the title shows only with it.
        mFollowMeSwBtn.setVisibility(isLocationServicesEnabled ? View.GONE : View.VISIBLE);
        // Cleared on every bind so a recycled holder never keeps a checked switch from an earlier
        // item.
        mFollowMeSwBtn.setChecked(false);
        mTitle.setVisibility(isLocationServicesEnabled ? View.VISIBLE : View.GONE);
        WSILocation follwowMeLocation = null;
        if (isLocationServicesEnabled && mTitle != null) {
            final Context context = mTitle.getContext();
            final WSIAppLocationsSettings wsiAppLocationsSettings
                    = WSIApp.from(context).getSettingsManager().getSettings(WSIAppLocationsSettings.class);
            follwowMeLocation = wsiAppLocationsSettings.getGPSLocation();
        }
        // With no permission, or with no GPS location stored yet, the title is hidden rather than
        // left with old text.
        if (follwowMeLocation != null) {
            final String description = follwowMeLocation.getShortDescription();
            mTitle.setText(description);
        } else {
            mTitle.setVisibility(View.GONE);
        }
        // The badge is updated even when the location is null, so a recycled row does not keep a
        // previous badge.
        updateBadge(follwowMeLocation);
    }

    @Override
    public void enableSavingMode(final boolean enableAction, final boolean isNewSaved) {
        super.enableSavingMode(enableAction, isNewSaved);
        // Overrides the visibility the parent just chose. The save button disappears whenever the
        // follow-me switch is visible, and otherwise keeps whatever the parent set.
        mSaveButton.setVisibility(mFollowMeSwBtn.getVisibility() == View.VISIBLE ? View.GONE : mSaveButton.getVisibility());
    }

}
