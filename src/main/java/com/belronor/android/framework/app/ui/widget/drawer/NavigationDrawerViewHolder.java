/*
 * Binds one navigation drawer row. The constructor runs initViews, which looks up the title views,
 * the alert badge and the clickable content area, and sends clicks to the shared ItemActionHelper.
 * bindData writes the item name in the skin's primary text color, splits a two-line name when the
 * layout has a second title, and hides the badge. updateBadge later refreshes the badge for a
 * location. A click needs setItemActionHelper to have been called first.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.app.ui.widget.HeadlineAlert;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.locationsettings.ItemActionHelper;

class NavigationDrawerViewHolder extends RecyclerView.ViewHolder {

	ItemActionHelper mItemActionHelper;

	TextView mTitle;
	
	TextView mTitle2;

	private ViewGroup mContentHolder;
	private HeadlineAlert mAlertCountTx;


	NavigationDrawerViewHolder(View itemView) {
		super(itemView);
		initViews(itemView);
	}

	/**
	 * If item.getName() fails here, the error is only logged and binding continues; the text color
	 * is still applied.
	 */
	public void bindData(int position, SkinNavMenu skinNavMenuSettings, NavigationDrawerItem item, boolean isLocationServicesEnabled) {
		try {
			mTitle.setText(item.getName());
		} catch (ArrayIndexOutOfBoundsException e) {
			ALog.e.msg(e.getMessage());
		}
		mTitle.setTextColor(skinNavMenuSettings.textPrimaryColor);

		// A two-line name is split between the primary and the secondary title
		if (mTitle2 != null) {
			// For "Home\nSettings" the split gives ["Home", "Settings"], so each title shows one
			// part. Any third part is dropped. A name with no newline hides mTitle2 and keeps the
			// full name in mTitle.
			String[] lines = item.getName().toString().split("\n");
			if (lines.length > 1) {
				mTitle.setText(lines[0]);
				mTitle2.setText(lines[1]);
				mTitle2.setVisibility(View.VISIBLE);
				mTitle2.setTextColor(skinNavMenuSettings.textPrimaryColor);
				// The second line uses the same color as the first, dimmed to 60% opacity.
				mTitle2.setAlpha(0.6f);
			}
			else
				mTitle2.setVisibility(View.GONE);
		}

		// This clears any badge left on a recycled row. updateBadge is the way to fill it for a
		// location.
		Ui.setVisiblityIf(mAlertCountTx, View.GONE);
	}

	void updateBadge(WSILocation location) {
		// Layouts without location_alert_count leave mAlertCountTx null, so both checks guard the
		// update. A null location is skipped rather than passed on.
		if (mAlertCountTx != null && location != null) {
			mAlertCountTx.update(location);
		}
	}

	/**
	 * This delegates to the single-argument form, so the badge depends only on the location.
	 */
	public void updateBadge(WSIApp app, WSILocation location) {
		updateBadge(location);
	}

	void initViews(View itemView) {
		mContentHolder = Ui.viewById(itemView, R.id.drawer_content_holder);
		mTitle = Ui.viewById(itemView, R.id.drawer_item_title);

		mTitle2 = Ui.viewById(itemView, R.id.drawer_item_title2);
		mAlertCountTx = Ui.viewById(itemView, R.id.location_alert_count);

		mContentHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, so it reflects the row's current place after
				// items move. It can be RecyclerView.NO_POSITION while the row is being removed.
				mItemActionHelper.onLocationClicked(getAdapterPosition());
			}
		});
	}


	public void setBackground(Drawable background) {
		mContentHolder.setBackground(background);
	}


	public void enableSavingMode(boolean savingModeEnabled, boolean selectStatus) {}


	public void setItemActionHelper(ItemActionHelper itemActionHelper) {
		mItemActionHelper = itemActionHelper;
	}
}
