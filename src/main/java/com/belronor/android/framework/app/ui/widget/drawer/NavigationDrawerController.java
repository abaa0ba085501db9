package com.belronor.android.framework.app.ui.widget.drawer;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;

import java.util.List;

/**
 * The navigation drawer: its list of items, what a chosen item does, and the drawer itself.
 * Choosing the follow-me row follows the device, choosing a location makes it current, and any
 * other item does its action; the drawer then closes.
 */
public class NavigationDrawerController {
    private final DrawerLayout drawerLayout;
    private final View headerLabel;
    private final View headerIcon;
    private final NavigationDrawerAdapter adapter;
    private final WSIAppLocationsSettings locationsSettings;

    /** Told of the item chosen. */
    public interface OnItemClickListener {
        void onItemClick(int position, NavigationDrawerItem item);
    }

    public NavigationDrawerController(DrawerLayout drawerLayout, RecyclerView list, View headerLabel, View headerIcon,
                                      List<NavigationDrawerItem> items, DrawerLayout.DrawerListener drawerListener,
                                      final Runnable itemsRefill) {
        this.drawerLayout = drawerLayout;
        this.headerLabel = headerLabel;
        this.headerIcon = headerIcon;
        this.locationsSettings = WSIApp.from(list.getContext()).getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        this.adapter = new NavigationDrawerAdapter(list.getContext(), items);
        adapter.setControllerListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, NavigationDrawerItem item) {
                choose(position, item);
            }
        });
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        // A saved location's row is announced as inserted: the items are filled anew and drawn whole.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                itemsRefill.run();
                adapter.notifyDataSetChanged();
            }
        });
        drawerLayout.addDrawerListener(drawerListener);
    }

    private void choose(int position, NavigationDrawerItem item) {
        if (item.getType() == NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME) {
            locationsSettings.setGPSLocationAsCurrent(true);
        } else if (item.getLocation() != null) {
            locationsSettings.setStationaryLocationAsCurrent(item.getLocation());
        } else {
            item.performAction();
        }
        adapter.setSelection(position);
        closeDrawer();
    }

    public void setItems(List<NavigationDrawerItem> items) {
        adapter.clearState();
        adapter.updateValues(items);
        adapter.notifyDataSetChanged();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void setScrimColor(int color) {
        drawerLayout.setScrimColor(color);
    }

    public void setDrawerLockMode(int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode);
    }

    /**
     * The drawer's header shows the app's icon instead of its name.
     */
    public void setHeaderIconInsteadOfLabel() {
        headerLabel.setVisibility(View.GONE);
        headerIcon.setVisibility(View.VISIBLE);
    }
}
