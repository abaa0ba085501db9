/*
 * Binds a location list in which a null entry gets the device's row and every other entry gets a
 * saved-location row; getItemViewType chooses the holder by that null test. Drags swap entries in
 * the adapter's list as they happen. The move is reported to the locations settings once, at the
 * drop, with indices shifted down by one for the device's row. Switch and button taps go to the
 * controller, and its return values decide whether a row is rebound or removed.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.ui.widget.HeadlineAlert;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.locationsettings.ItemDragHelper;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The manage-locations list: the device's location first, with its follow-me switch, then the
 * saved locations, each with its alert switch, delete and map buttons and a handle to drag it to
 * another place. A tap on a row opens it.
 */
public class ManageLocationsAdapter extends BaseLocationAdapter implements IReorderLocationController {
    /**
     * The view types returned by getItemViewType and read by onCreateViewHolder to choose the
     * layout and holder.
     */
    private static final int VIEW_TYPE_FOLLOW_ME = 1;
    private static final int VIEW_TYPE_LOCATION = 2;

    /**
     * What the rows' controls ask of the screen.
     */
    public interface ManageLocationController {
        boolean isAlertsOn();

        /**
         * @param wasOn the switch's new state
         * @return whether the location's alerts are on now
         */
        boolean onAlertLocationToggle(int position, @Nullable WSILocation wsiLocation, boolean wasOn);

        boolean onDeleteLocation(WSILocation wsiLocation);

        void onFollowMeClick();

        void onOpenLocationMap(WSILocation wsiLocation);
    }

    private final WSIAppLocationsSettings mLocationsSettings;
    private final WSIAppPushAlertsSettings mPushAlertsSettings;
    private final ManageLocationController mController;
    @Nullable
    private ILocationClickListener mLocationClickListener;
    /**
     * This is where the current drag began, or -1 when no drag is in progress.
     */
    private int mDragFrom = -1;

    public ManageLocationsAdapter(WSIAppLocationsSettings locationsSettings, WSIAppPushAlertsSettings pushAlertsSettings,
                                  List<WSILocation> locations, ManageLocationController controller) {
        super(locations);
        mLocationsSettings = locationsSettings;
        mPushAlertsSettings = pushAlertsSettings;
        mController = controller;
    }

    public void setLocationClickListener(ILocationClickListener locationClickListener) {
        mLocationClickListener = locationClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the device's location.
        return getItem(position) == null ? VIEW_TYPE_FOLLOW_ME : VIEW_TYPE_LOCATION;
    }

    @Override
    public BaseLocationVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // FollowMeHolder extends ManageLocationHolder, so both holders run the same constructor on
        // their own layout.
        return viewType == VIEW_TYPE_FOLLOW_ME
                ? new FollowMeHolder(inflater.inflate(R.layout.item_location_gps, parent, false))
                : new ManageLocationHolder(inflater.inflate(R.layout.item_location_manage, parent, false));
    }

    @Override
    public void onLocationMove(int from, int to) {
        // Only the first call of a drag records its start. A drag reported as 3→2 and then 2→1
        // therefore ends with mDragFrom at 3.
        if (mDragFrom < 0) {
            mDragFrom = from;
        }
        // The shown list changes at once, and the settings hear of the move only in
        // onLocationMoved.
        Collections.swap(mLocations, from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public void onLocationMoved(int to) {
        // A drop with no move before it saves nothing.
        if (mDragFrom >= 0) {
            // Adapter positions count the device's row but settings indices don't, so a drag from
            // 3 to 1 is saved as a move from 2 to 0.
            mLocationsSettings.moveStationaryLocation(mDragFrom - 1, to - 1);
            // Clearing the start lets the next drag record its own start.
            mDragFrom = -1;
        }
    }

    /**
     * A saved location's row.
     */
    public class ManageLocationHolder extends BaseLocationVH {
        /**
         * These fields are package-visible so that FollowMeHolder can fill them in its own
         * bindData.
         */
        final TextView mTextAlias;
        final TextView mTextOrigin;
        final HeadlineAlert mHeadlineAlert;
        final SwitchCompat mSwitchAlert;
        private final ImageView mDragImage;

        ManageLocationHolder(View itemView) {
            super(itemView);
            mTextAlias = Ui.viewById(itemView, R.id.location_item_alias);
            mTextOrigin = Ui.viewById(itemView, R.id.location_item_original);
            mHeadlineAlert = Ui.viewById(itemView, R.id.location_alert_count);
            mSwitchAlert = Ui.viewById(itemView, R.id.location_item_alert);
            mDragImage = Ui.viewById(itemView, R.id.location_item_drag);
            // saved locations only: nothing to save here
            Ui.viewById(itemView, R.id.location_save_location_btn).setVisibility(View.GONE);
            // FollowMeHolder inherits this listener, so taps on the device's row land here with a
            // null item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the device's row has no location to open
                    WSILocation location = getItem(getAdapterPosition());
                    if (mLocationClickListener != null && location != null) {
                        mLocationClickListener.onLocationClick(getAdapterPosition(), location);
                    }
                }
            });
        }

        public ImageView getDragImage() {
            return mDragImage;
        }

        /**
         * The switch shows only when some push alert type is supported. It is on only when both
         * the location's own flag and the controller's global alerts are on.
         */
        void bindAlert(final int position, @Nullable final WSILocation location, boolean on) {
            mSwitchAlert.setVisibility(mPushAlertsSettings.isAnyPushAlertsTypeSupported() ? View.VISIBLE : View.GONE);
            // The old listener is detached first, because setChecked on a recycled row would
            // otherwise fire the listener bound for an earlier position.
            mSwitchAlert.setOnCheckedChangeListener(null);
            mSwitchAlert.setChecked(on && mController.isAlertsOn());
            mSwitchAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // If turning alerts on fails, the row is rebound, which resets the switch from
                    // the settings. A failed turn-off leaves the switch off.
                    if (!mController.onAlertLocationToggle(position, location, isChecked) && isChecked) {
                        notifyItemChanged(position);
                    }
                }
            });
        }

        @Override
        public void bindData(int position, final WSILocation location) {
            mTextAlias.setText(location.getShortDescription());
            mTextOrigin.setText(location.getLongDescription(false));
            // The second line shows only when the long description differs from the alias.
            Ui.setVisiblityIf(mTextOrigin, !location.getShortDescription().equals(location.getLongDescription(false)));
            mHeadlineAlert.update(location);
            bindAlert(position, location, mLocationsSettings.isAlertLocation(location));
            // Drag and button visibility is set again on every bind, because holders are recycled.
            mDragImage.setVisibility(View.VISIBLE);
            mDragImage.setImageAlpha(ItemDragHelper.DRAG_ICON_OPACITY_ON_IDLE);
            Button delete = Ui.viewById(itemView, R.id.location_item_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is looked up at tap time rather than taken from the bound
                    // position, because drags and earlier deletions can shift the entry.
                    int at = mLocations.indexOf(location);
                    // The controller decides whether the delete goes ahead. If it refuses, the
                    // list stays as it is and the navigator shows dialog 10044.
                    if (mController.onDeleteLocation(location)) {
                        mLocations.remove(at);
                        // Only the removed row is animated; later rows keep the positions they
                        // were bound with until they are rebound.
                        notifyItemRemoved(at);
                    } else {
                        ((WSIAppComponentsProvider) view.getContext()).getNavigator().showDialog(10044);
                    }
                }
            });
            Button map = Ui.viewById(itemView, R.id.location_item_map);
            map.setVisibility(View.VISIBLE);
            map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mController.onOpenLocationMap(location);
                }
            });
        }
    }

    /**
     * The device's location: its follow-me switch and its alert switch.
     */
    private class FollowMeHolder extends ManageLocationHolder {
        /**
         * This switch exists only in item_location_gps.
         */
        private final SwitchCompat mSwitchFollowMe;

        FollowMeHolder(View itemView) {
            super(itemView);
            mSwitchFollowMe = Ui.viewById(itemView, R.id.switch_follow_me);
        }

        @Override
        public void bindData(int position, WSILocation location) {
            // When there is no GPS location yet, the origin line is left empty.
            WSILocation gpsLocation = mLocationsSettings.getGPSLocation();
            mTextAlias.setText(R.string.alert_current_location_item);
            mTextOrigin.setText(gpsLocation == null ? "" : gpsLocation.getShortDescription());
            // A lighter grey marks the device's location as the current one.
            itemView.setBackgroundColor(ContextCompat.getColor(getContext(), mLocationsSettings.isGPSLocationSetAsCurrent()
                    ? R.color.standardMidGreyColor : R.color.standardDarkGreyColor));
            // The device's alert setting is the GPS alert flag, so its toggle reaches the
            // controller with a null location.
            bindAlert(position, null, mLocationsSettings.isGPSLocationSetAsAlert());
            // The listener is detached for the same recycling reason as in bindAlert.
            mSwitchFollowMe.setOnCheckedChangeListener(null);
            mSwitchFollowMe.setChecked(mLocationsSettings.isGPSLocationSetAsCurrent());
            mSwitchFollowMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // Turning follow-me on is left to the controller. Turning it off writes the
                    // setting directly.
                    if (isChecked) {
                        mController.onFollowMeClick();
                    } else {
                        mLocationsSettings.setGPSLocationAsCurrent(false);
                    }
                }
            });
        }
    }
}
