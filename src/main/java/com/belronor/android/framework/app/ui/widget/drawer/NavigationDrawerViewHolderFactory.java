/*
 * Picks and inflates the row holder for each navigation drawer item type. getViewHolder maps the
 * type constant to a layout and a holder class. Badge rows get the base holder, dividers and
 * follow-me rows get their own holders, and simple rows depend on the app's UI theme. Every
 * created holder receives the caller's ItemActionHelper before it is returned, so clicks work from
 * the first bind.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.locationsettings.ItemActionHelper;

final class NavigationDrawerViewHolderFactory {

	NavigationDrawerViewHolderFactory() {
	}

	/**
	 * Passing false for attachToRoot lets the RecyclerView add the view itself. The parent still
	 * supplies the layout params.
	 */
	private View getBadgeView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.drawer_list_item_with_headline_badge, parent, false);
	}
	
	private View getDividerView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.drawer_list_separator, parent, false);
	}

	private View getFollowMeView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.drawer_list_follow_me_scroll, parent, false);
	}

	private NavigationDrawerViewHolder getSimpleViewHolder(LayoutInflater inflater, ViewGroup parent) {
		// The theme is read on every call, so a theme change only affects holders created after
		// it. SCROLL gets the scroll layout with the saving holder. Any other theme gets the
		// standard layout and holder.
		final UITheme theme = WSIApp.from(parent.getContext()).getUITheme();
		switch (theme) {
			case SCROLL:
				return new NavigationDrawerSavingViewHolder(inflater.inflate(R.layout.drawer_list_item_scroll, parent, false));
			default:
				return new NavigationDrawerStandartViewHolder(inflater.inflate(R.layout.drawer_list_item, parent, false));
		}
	}

	/**
	 * Any type that NavigationDrawerItem does not define throws.
	 * Every holder created here gets the action helper.
	 */
	NavigationDrawerViewHolder getViewHolder(@NonNull ViewGroup parent, int type, ItemActionHelper itemActionHelper) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Every case either assigns vh or throws, so vh is never null when the helper is set
		// below.
		NavigationDrawerViewHolder vh = null;
		switch (type){
			case NavigationDrawerItem.DRAWER_ITEM_WITH_HEADLINE_BADGE:
				vh = new NavigationDrawerViewHolder(getBadgeView(inflater, parent));
				break;
			case NavigationDrawerItem.DRAWER_ITEM_TYPE_SIMPLE:
				vh = getSimpleViewHolder(inflater, parent);
				break;
			case NavigationDrawerItem.DRAWER_ITEM_TYPE_DIVIDER:
				vh = new NavigationDrawerDividerViewHolder(getDividerView(inflater, parent));
				break;
			case NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME:
				vh = new FollowMeViewHolder(getFollowMeView(inflater, parent));
				break;
			default:
				throw new IllegalArgumentException("Type " + type + " not defined");
		}

		vh.setItemActionHelper(itemActionHelper);

		return vh;
	}

}
