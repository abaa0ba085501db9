/*
 * Base RecyclerView adapter over a fixed list of locations with a checked flag per position;
 * subclasses create view holders, and binding is handed to BaseLocationVH.bindData.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import com.belronor.android.framework.app.settings.location.WSILocation;

import java.util.Collections;
import java.util.List;

abstract class BaseLocationAdapter extends RecyclerView.Adapter<BaseLocationVH> {

    final List<WSILocation> mLocations;
    /**
     * Checked flags are keyed by adapter position and do not follow items if the list changes;
     * positions never set read as unchecked.
     */
    final SparseBooleanArray mCheckedItems = new SparseBooleanArray();

    BaseLocationAdapter(List<WSILocation> locations) {
        // A null list becomes an immutable empty list, so the item count is 0.
        mLocations = locations == null ? Collections.emptyList() : locations;
    }

    WSILocation getItem(int position) {
        return mLocations.get(position);
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }

    boolean isItemChecked(int position) {
        return mCheckedItems.get(position, false);
    }

    @Override
    public void onBindViewHolder(BaseLocationVH holder, int position) {
        holder.bindData(position, mLocations.get(position));
    }

    public void setItemChecked(int position, boolean checked) {
        mCheckedItems.put(position, checked);
    }
}
