/*
 * Shows a list of locations in a RecyclerView, one row per location, each row inflated from a
 * layout the caller supplies and reporting taps to the caller's listener. Until updateAdapter is
 * first called the list is null and the adapter reports zero rows. updateAdapter swaps the whole
 * list and redraws every row. A tap turns the row's adapter position back into an item of the
 * current list before the listener hears of it.
 */
package com.belronor.android.weather.ui.adapter.locationsearch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.Ui;

import java.util.List;

public class LocationSearchAdapter extends RecyclerView.Adapter<LocationSearchAdapter.BaseHolder> {
    /**
     * Held by reference and replaced wholesale by updateAdapter; may be null, which getItemCount
     * and onItemClicked both treat as an empty list.
     */
    private List<WSILocation> locations;
    private final OnItemClickListener<WSILocation> itemClickListener;
    private final int itemSearchLayout;

    public LocationSearchAdapter(OnItemClickListener<WSILocation> onItemClickListener, int searchLayout) {
        itemClickListener = onItemClickListener;
        itemSearchLayout = searchLayout;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the same layout, so viewType is ignored; that layout must contain a
        // TextView with id android.R.id.text1, because LocationHolder looks it up.
        return new LocationHolder(LayoutInflater.from(
                viewGroup.getContext()).inflate(itemSearchLayout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bindData(locations.get(position));
    }

    @Override
    public int getItemCount() {
        return locations == null ? 0 : locations.size();
    }

    public void updateAdapter(List<WSILocation> list) {
        // The caller's list is stored, not copied, so later edits to it show only after another
        // notify call.
        locations = list;
        notifyDataSetChanged();
    }

    private class LocationHolder extends BaseHolder {
        TextView locationName;

        LocationHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            // The click listener is attached once per holder and reads the position at click time,
            // so recycled rows still report the item they currently show.
            locationName = Ui.viewById(view, android.R.id.text1);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(getAdapterPosition());
                }
            });
        }

        public void bindData(WSILocation locationItem) {
            locationName.setText(locationItem.getLongDescription(false));
        }
    }

    private void onItemClicked(int position) {
        // A row tapped while the list is being replaced or cleared has no item to give.
        if (locations == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        itemClickListener.onClick(locations.get(position));
    }

    /**
     * Base type for the adapter's holders, so that onBindViewHolder can bind any holder through
     * bindData.
     */
    abstract class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bindData(WSILocation locationItem);
    }
}
