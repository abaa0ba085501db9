/*
 * Feeds the drawer's RecyclerView from a list of NavigationDrawerItem objects. The view type of
 * each row is the item's type, and the holder factory receives this adapter as the
 * ItemActionHelper, so holder clicks return here through onLocationClicked and
 * onSaveLocationClicked. The adapter tracks two positions: the selected row, which gets the
 * selection background, and the row whose save button was last pressed, which shows the saved
 * state. Saving either turns a recent location into a saved one, or adds the current GPS location
 * as a new stationary location with the rows shifted; analytics are sent in both cases. The item
 * background drawables are chosen once, from the UI theme, when the adapter is created.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.location.GPSLocation;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.weather.ui.adapter.locationsettings.ItemActionHelper;

import java.util.List;

public class NavigationDrawerAdapter
        extends RecyclerView.Adapter<NavigationDrawerViewHolder>
        implements ItemActionHelper {


    private final WSIApp mWsiApp;
    private List<NavigationDrawerItem> mValues;
    private final SkinNavMenu mSkinNavMenu;
    private final Drawable mSelectedBgDrawable;
    private final Drawable mUnselectedBgDrawable;
    private final NavigationDrawerViewHolderFactory mNavigationDrawerViewFactory;
    private NavigationDrawerController.OnItemClickListener mControllerListener;

    /**
     * -1 means no row is selected.
     */
    private int mSelectedItemPosition = -1;
    /**
     * The row that last had its save button pressed, or -1; it stays set until clearState is
     * called.
     */
    private int positionSaved = -1;

    private final WSIAppLocationsSettings mWsiAppLocationsSettings;

    public NavigationDrawerAdapter(final Context context, final List<NavigationDrawerItem> items) {
        mWsiApp = WSIApp.from(context);
        UITheme uiScheme = mWsiApp.getUITheme();
        mNavigationDrawerViewFactory = new NavigationDrawerViewHolderFactory();

        mWsiAppLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);

        mValues = items;
        mSkinNavMenu = uiScheme.getNavMenuSkin(mWsiApp);
        mSelectedItemPosition = -1;
        mSelectedBgDrawable = new ColorDrawable(mSkinNavMenu.selectionBgColor);
        //default does not show background color, scroll with back color
        switch (uiScheme) {
            case SCROLL:
                mUnselectedBgDrawable = new ColorDrawable(mSkinNavMenu.itemBgColor);
                break;
            default:
                mUnselectedBgDrawable = new ColorDrawable(Color.TRANSPARENT);
                break;
        }
    }


    @Override
    public void onBindViewHolder(NavigationDrawerViewHolder holder, int position) {
        holder.setBackground(position == mSelectedItemPosition ? mSelectedBgDrawable : mUnselectedBgDrawable);
        // The permission is read on every bind, so a rebind picks up a grant or revoke made since
        // the last one.
        final boolean isPermission = PermissionUtils.isLocationPermissionsGranted(mWsiApp);
        holder.bindData(position, mSkinNavMenu, mValues.get(position), isPermission);
        // Tells the holder whether the item can be saved and whether it is the row just saved,
        // which decides the save button's state.
        holder.enableSavingMode(canSaveLocationInItem(mValues.get(position)), positionSaved == position);
        holder.updateBadge(mWsiApp, mValues.get(position).getLocation());
    }


    @Override
    public int getItemViewType(int position) {
        return mValues.get(position).getType();
    }

    @Override
    public NavigationDrawerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing this adapter lets every holder report clicks back through the ItemActionHelper
        // methods.
        return mNavigationDrawerViewFactory.getViewHolder(viewGroup, viewType, this);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    public void setControllerListener(NavigationDrawerController.OnItemClickListener listener) {
        mControllerListener = listener;
    }

    /**
     * For example, moving the selection from 2 to 5 rebinds rows 2 and 5.
     */
    public void setSelection(final int position) {
        // The row selected before is rebound too, so it loses the selected background.
        if (mSelectedItemPosition >= 0) {
            notifyItemChanged(mSelectedItemPosition);
        }
        mSelectedItemPosition = position;
        notifyItemChanged(position);
    }

    /**
     * No change notification is sent, so the list shown only changes after a later notify call or
     * a full rebind.
     */
    public void updateValues(final List<NavigationDrawerItem> items) {
        mValues = items;
    }

    @Override
    public void onLocationClicked(final int adapterPositon) {
        // Ignores positions outside the list, which includes the -1 that getAdapterPosition
        // returns for a holder no longer bound to a row.
        if ((adapterPositon < 0) || (adapterPositon >= mValues.size())) {
            return;
        }
        NavigationDrawerItem item = mValues.get(adapterPositon);
        if (item.getType() == NavigationDrawerItem.DRAWER_ITEM_TYPE_DIVIDER) {
            return;
        }
        // A follow-me click is logged to analytics before it is passed on.
        if (item.getType() == NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME) {
            mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.FOLLOW_ME_ENABLED, null);
        }
        // setControllerListener must have been called before any click arrives, since the listener
        // is used without a null check.
        mControllerListener.onItemClick(adapterPositon, item);
    }

    @Override
    public void onSaveLocationClicked(int positon) {

        final WSILocation selectedLocation = mValues.get(positon).getLocation();
        // The count is taken before anything is added. The recent-location event reports it as is,
        // while the follow-me event reports it plus one; with 3 stationary locations, saving
        // follow-me reports "4".
        int nextLocationsCount = mWsiAppLocationsSettings.getStationaryLocations().size();
        // This is recorded even if the follow-me branch later finds no GPS location, so the row
        // may still be bound as saved.
        positionSaved = positon;
        if (selectedLocation != null) { //not Follow Me

            // The location is marked saved, the settings are notified, and the location is removed
            // from the recents. The row is then rebound so its button shows the saved state.
            selectedLocation.setRecentLocationState(WSILocation.SAVED);

            mWsiAppLocationsSettings.onStationLocationChanged();
            mWsiAppLocationsSettings.deleteRecentLocation(selectedLocation);
            notifyItemChanged(positon);
            mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.RECENT_LOCATION_SAVED,
                    new String[]{"Search", String.valueOf(nextLocationsCount)});

        } else { // followMe

            final GPSLocation gpsLocation = mWsiAppLocationsSettings.getGPSLocation();
            if (gpsLocation != null) {
                WSILocation location = new WSILocation(gpsLocation);
                location.setRecentLocationState(WSILocation.SAVED);
                mWsiAppLocationsSettings.addStationaryLocation(location);
                // Only an insertion at position 1 is announced to the RecyclerView.
                notifyItemInserted(1);
                // A selection below row 1 moves down by one, e.g. 3 becomes 4, and the first four
                // rows are rebound.
                if (mSelectedItemPosition > 1) {
                    mSelectedItemPosition += 1;
                    notifyItemRangeChanged(0, 4);

                }

                mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.FOLLOW_ME_SAVED,
                        new String[]{"Follow Me", String.valueOf(nextLocationsCount+1)});
            }
        }
    }

    public void clearState() {
        positionSaved = -1;
    }

    /**
     * Decides whether a row's save button is offered. A follow-me row checks the current GPS
     * location and can be saved only when that location is not already in the stationary list. Any
     * item can also be saved when its location is recent and still in the RECENT state. A row with
     * no location never can, so dividers and plain pages return false.
     */
    private  boolean canSaveLocationInItem(final NavigationDrawerItem item) {

        boolean result = true;
        WSILocation location;
        final boolean isFollowMe = item.getType() == NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME;

        if (isFollowMe) { //followMe
            location = mWsiAppLocationsSettings.getGPSLocation();
        } else {
            location = item.getLocation();
        }

        if (location != null) {
            boolean canFollowMe = isFollowMe && !LocationUtils.isCurrentLocationExistsInStationList(location, mWsiAppLocationsSettings.getStationaryLocations());
            boolean canRecent = location.isRecentLocation() &&
                    location.getRecentLocationState() == WSILocation.RECENT;
            result = canRecent || canFollowMe;

        } else {
            result = false;
        }

        return result;
    }
}
