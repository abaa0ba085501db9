/*
 * Feeds a RecyclerView of locations in which a null entry stands for the GPS "follow me" row and
 * every other entry is a stored location. getItemViewType maps null entries to FollowMeHolder and
 * all others to LocationHolder. Both holders bind through bindData, and FollowMeHolder reuses
 * LocationHolder's binding for the GPS location before overriding the alias, origin, save button
 * and switch. Row taps go to the listener given to setLocationClickListener, which is cleared on
 * detach. Save-button taps mark the position in mCheckedItems and then call onSaveClick, which
 * turns a recent location into a saved one or inserts a saved copy of the current location at
 * index 1.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.widget.HeadlineAlert;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.mapsdk.util.ObjUtils;

import java.util.List;

public class LocationMenuAdapter extends BaseLocationAdapter {

    private static final int VIEW_TYPE_UNDEFINED = 0;
    private static final int VIEW_TYPE_FOLLOW_ME = 1;
    private static final int VIEW_TYPE_LOCATION  = 2;

    /**
     * Supplies the current and GPS locations that decide highlighting, and is the store that save
     * actions write to.
     */
    private final WSIAppLocationsSettings mLocationsSettings;
    /**
     * Set by setLocationClickListener and nulled in onDetachedFromRecyclerView; row taps call it
     * without a null check, so it must be set before rows can be tapped.
     */
    private ILocationClickListener        mLocationClickListener;

    public LocationMenuAdapter(final WSIAppLocationsSettings locationsSettings, final List<WSILocation> locations) {
        super(locations);
        mLocationsSettings = locationsSettings;
    }

    private WSILocation getCurrentLocation() {
        return mLocationsSettings.getCurrentLocation();
    }

    /**
     * Reads the mark left by putSavedPosition, defaulting to false for positions never saved.
     */
    private boolean isSavedPosition(int position) {
        return mCheckedItems.get(position, false);
    }

    /**
     * A non-null item is a recent location: it is flagged SAVED, removed from the recent list and
     * its row redrawn. A null item is the GPS row: a new SAVED location built from the current
     * location is added as a stationary location and inserted right below the GPS row. Nothing
     * happens if there is no current location.
     */
    private void onSaveClick(final int position) {
        final WSILocation location = getItem(position);
        if (location != null)
        {
            location.setRecentLocationState(WSILocation.SAVED);
            mLocationsSettings.deleteRecentLocation(location);
            notifyItemChanged(position);
        } else
        {
            final WSILocation currentLocation = getCurrentLocation();
            if (currentLocation != null)
            {
                final WSILocation newLocation = new WSILocation(currentLocation);
                newLocation.setRecentLocationState(WSILocation.SAVED);
                mLocationsSettings.addStationaryLocation(newLocation);
                // Index 1 places the new entry directly under the GPS row, which the dialog's list
                // keeps at index 0; row 0 is refreshed too so its save button redraws.
                mLocations.add(1, newLocation);
                notifyItemChanged(0);
                notifyItemInserted(1);
            }
        }
    }

    private void putSavedPosition(int position) {
        mCheckedItems.put(position, true);
    }

    // -----------------------------------------------------------------------------------------------------------
    // Overridden methods of the base class
    // -----------------------------------------------------------------------------------------------------------

    @Override
    public int getItemViewType(final int position) {
        // Only the null entry gets VIEW_TYPE_FOLLOW_ME; for a list [null, A, B] the types are 1,
        // 2, 2.
        final WSILocation location = mLocations.get(position);
        return location == null ? VIEW_TYPE_FOLLOW_ME : VIEW_TYPE_LOCATION;
    }

    @Override
    public boolean isItemChecked(final int position) {
        // The null GPS row is checked only while GPS is current, and a stored row only when it
        // equals the current location while GPS is not current, so at most the active selection is
        // highlighted even if a stored entry equals the GPS position.
        final WSILocation locationPoint = getItem(position);
        return (locationPoint == null && mLocationsSettings.isGPSLocationSetAsCurrent())
                || (ObjUtils.equals(mLocationsSettings.getCurrentLocation(), locationPoint)
                && !mLocationsSettings.isGPSLocationSetAsCurrent());
    }

    @Override
    public BaseLocationVH onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view to the parent itself.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemLayoutView;

        final BaseLocationVH result;
        switch (viewType)
        {
            case VIEW_TYPE_FOLLOW_ME:
                itemLayoutView = inflater.inflate(R.layout.item_location_gps, parent, false);
                result = new FollowMeHolder(itemLayoutView);
                break;
            case VIEW_TYPE_LOCATION:
                itemLayoutView = inflater.inflate(R.layout.item_location_manage, parent, false);
                result = new LocationHolder(itemLayoutView);
                break;
            // getItemViewType only returns 1 or 2, so any other type ends up here and throws.
            default:
                throw new IllegalArgumentException("view type is not implemented");
        }
        return result;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the listener so the adapter stops referring to the dialog once it is no longer
        // attached.
        mLocationClickListener = null;
    }

    public void setLocationClickListener(final ILocationClickListener locationClickListener) {
        mLocationClickListener = locationClickListener;
    }

    // -----------------------------------------------------------------------------------------------------------
    // inner classes
    // -----------------------------------------------------------------------------------------------------------

    protected class LocationHolder extends BaseLocationVH {

        final TextView      mTextAlias;
        final TextView      mTextOrigin;
        final HeadlineAlert mHeadlineAlert;
        final Button        mButtonSaveLocation;

        LocationHolder(final View itemView) {
            super(itemView);

            mTextAlias = Ui.viewById(itemView, R.id.location_item_alias);
            mTextOrigin = Ui.viewById(itemView, R.id.location_item_original);
            mHeadlineAlert = Ui.viewById(itemView, R.id.location_alert_count);
            mButtonSaveLocation = Ui.viewById(itemView, R.id.location_save_location_btn);

            // Reports the position and its item, null for the GPS row, which is how the listener
            // tells the GPS row apart.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final int position = getAdapterPosition();
                    // A holder whose row is being updated has no position yet.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mLocationClickListener.onLocationClick(position, getItem(position));
                }
            });

            mButtonSaveLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final int position = getAdapterPosition();
                    // The saved mark is set before onSaveClick, so further taps on the same
                    // position are ignored.
                    if (position != RecyclerView.NO_POSITION && !isSavedPosition(position))
                    {
                        putSavedPosition(position);
                        onSaveClick(position);
                    }
                }
            });
        }

        /**
         * Offers saving only on the highlighted row, and only while that location is still recent
         * and in the RECENT state.
         */
        private boolean isLocationCanSave(int position, final WSILocation location) {
            return isItemChecked(position) && location.isRecentLocation() && (location.getRecentLocationState() == WSILocation.RECENT);
        }

        @Override
        public void bindData(int position, final WSILocation location) {
            // Highlighted rows get the mid-grey background, all others dark grey.
            final int backgroundColor = isItemChecked(position) ? R.color.standardMidGreyColor : R.color.standardDarkGreyColor;
            itemView.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));

            final int aliasVisibility;
            final int originVisibility;
            final int iconVisibility;

            // A position already saved keeps its button visible but shows the "saved" text in
            // dimmed white with no background.
            final boolean isCheckedLocation = isSavedPosition(position);

            if (location != null) {

                final String alias = location.getShortDescription();
                final String original = location.getLongDescription(false);

                mTextAlias.setText(alias);
                mTextOrigin.setText(original);

                iconVisibility = isLocationCanSave(position, location) || isCheckedLocation ? View.VISIBLE : View.GONE;
                aliasVisibility = View.VISIBLE;
                // The origin line is hidden when it matches the alias, so the same text never
                // shows twice.
                originVisibility = alias.equals(original) ? View.GONE : View.VISIBLE;

                mHeadlineAlert.update(location);

                mButtonSaveLocation.setText(isCheckedLocation ? R.string.locations_list_saved_location :R.string.locations_list_save_location);
                mButtonSaveLocation.setTextColor(isCheckedLocation ? ContextCompat.getColor(getContext(), R.color.whiteA99) : ContextCompat.getColor(getContext(), R.color.white));
                mButtonSaveLocation.setBackground(isCheckedLocation ? null : ContextCompat.getDrawable(getContext(), R.drawable.save_location_btn_selector));

            } else {
                // A null location, such as a GPS row with no GPS fix or permission, hides all
                // three views; FollowMeHolder shows again what it needs.
                aliasVisibility = View.GONE;
                originVisibility = View.GONE;
                iconVisibility = View.GONE;
            }

            mTextAlias.setVisibility(aliasVisibility);
            mTextOrigin.setVisibility(originVisibility);
            mButtonSaveLocation.setVisibility(iconVisibility);

        }
    }

    /**
     * Holder for the null entry, bound to the GPS location rather than to the list item.
     */
    protected class FollowMeHolder extends LocationHolder {

        private final SwitchCompat mSwitchFollowMe;

        private FollowMeHolder(View itemView) {
            super(itemView);
            mSwitchFollowMe = Ui.viewById(itemView, R.id.switch_follow_me);
        }

        @Override
        public void bindData(int position, final WSILocation location) {

            final boolean hasLocationPermission = PermissionUtils.isLocationPermissionsGranted(mTextOrigin.getContext());

            // Without location permission the row is bound as if there were no GPS location.
            final WSILocation gpsLocation = hasLocationPermission ? mLocationsSettings.getGPSLocation() : null;

            // The base binding sets the background, alert and save-button text; the lines after
            // override its visibility choices for this row.
            super.bindData(position, gpsLocation);

            mTextAlias.setText(R.string.alert_current_location_item);
            mTextAlias.setVisibility(View.VISIBLE);
            if (gpsLocation != null) {
                mTextOrigin.setText(gpsLocation.getShortDescription());
            }
            final boolean showLocation = gpsLocation != null;
            Ui.setVisiblityIf(mTextOrigin, showLocation);

            // True when the current location is not already among the listed entries, so the
            // highlighted GPS row offers saving it.
            final boolean isGPSPage = !LocationUtils.isCurrentLocationExistsInStationList(getCurrentLocation(), mLocations);
            final boolean isCheckedLocation = isSavedPosition(position);
            Ui.setVisiblityIf(mButtonSaveLocation, (isItemChecked(position) && isGPSPage) || isCheckedLocation);

            // The switch appears only while permission is missing, and then shows as unchecked.
            mSwitchFollowMe.setVisibility(hasLocationPermission ? View.GONE : View.VISIBLE);
            // The listener is removed before setChecked so rebinding a recycled row does not fire
            // the old listener.
            mSwitchFollowMe.setOnCheckedChangeListener(null);
            mSwitchFollowMe.setChecked(hasLocationPermission);
            mSwitchFollowMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Turning the switch on acts as a tap on the row, so the dialog handles it
                    // like a GPS row click and asks for permission.
                    itemView.performClick();
                }
            });
        }
    }

}
