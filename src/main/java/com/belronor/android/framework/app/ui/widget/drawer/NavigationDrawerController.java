/*
 * Wires a DrawerLayout and its RecyclerView to a NavigationDrawerAdapter and turns a row tap into
 * an action. The constructor routes the adapter's clicks to choose, gives the list a linear layout
 * and watches for inserted rows, which trigger the caller's refill and a full redraw. choose
 * treats the follow-me row through a location permission request, a location row by making it the
 * current stationary location, and any other row by its own action. In each case, unless the
 * permission is refused, the row is then selected and the drawer closed. The remaining methods act
 * on the drawer at its start edge or on the header views.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belronor.android.framework.app.IPermissionProvider;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.utils.RxPermissionUtils;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * The navigation drawer: its list of items, what a chosen item does, and the drawer itself.
 * Choosing the follow-me row follows the device once location access is granted (a refusal shows
 * the row's switch again), choosing a location makes it current, and any other item does its
 * action; the drawer then closes.
 */
public class NavigationDrawerController {
    private final DrawerLayout mDrawerLayout;
    private final View mHeaderLabel;
    private final View mHeaderIcon;
    private final NavigationDrawerAdapter mAdapter;
    private final WSIAppLocationsSettings mLocationsSettings;

    /** Told of the item chosen. */
    public interface OnItemClickListener {
        void onItemClick(int position, NavigationDrawerItem item);
    }

    public NavigationDrawerController(DrawerLayout drawerLayout, RecyclerView list, View headerLabel, View headerIcon,
                                      List<NavigationDrawerItem> items, DrawerLayout.DrawerListener drawerListener,
                                      final Runnable itemsRefill) {
        mDrawerLayout = drawerLayout;
        mHeaderLabel = headerLabel;
        mHeaderIcon = headerIcon;
        // The location settings come from the app's settings manager, reached through the list's
        // context.
        mLocationsSettings = WSIApp.from(list.getContext()).getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        mAdapter = new NavigationDrawerAdapter(list.getContext(), items);
        // The adapter reports each tapped row here, and the controller routes it to choose.
        mAdapter.setControllerListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, NavigationDrawerItem item) {
                choose(position, item);
            }
        });
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(mAdapter);
        // A saved location's row is announced as inserted: the items are filled anew and drawn whole.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // The caller's refill runs first, and then the whole list is redrawn rather than
                // just the inserted range. notifyDataSetChanged reports a general change, not an
                // insertion, so this observer is not re-entered.
                itemsRefill.run();
                mAdapter.notifyDataSetChanged();
            }
        });
        // The caller's listener hears the drawer's slide, open and close events.
        drawerLayout.addDrawerListener(drawerListener);
    }

    private void choose(final int position, NavigationDrawerItem item) {
        // The drawer's context must implement IPermissionProvider, or this cast throws.
        if (item.getType() == NavigationDrawerItem.DRAWER_ITEM_TYPE_FOLLOW_ME) {
            ((IPermissionProvider) mDrawerLayout.getContext()).getRxPermission()
                    .request(RxPermissionUtils.LOCATION_PERMISSIONS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            // Only on a grant does the device's location become current and the
                            // row get selected, which also closes the drawer.
                            if (granted) {
                                mLocationsSettings.setGPSLocationAsCurrent(true);
                                select(position);
                            } else {
                                // On a refusal the row is only redrawn, so its switch shows its
                                // previous state again and the drawer stays open.
                                mAdapter.notifyItemChanged(position);
                            }
                        }
                    });
            // Returning here leaves selection to the permission answer, instead of selecting the
            // row before the user has replied.
            return;
        } else if (item.getLocation() != null) {
            mLocationsSettings.setStationaryLocationAsCurrent(item.getLocation());
        } else {
            item.performAction();
        }
        // The location case and the action case both end here, marking the row selected and
        // closing the drawer.
        select(position);
    }

    private void select(int position) {
        mAdapter.setSelection(position);
        closeDrawer();
    }

    public void setItems(List<NavigationDrawerItem> items) {
        // The adapter's state is cleared and its values replaced first; then a single notify
        // redraws the list with the new items.
        mAdapter.clearState();
        mAdapter.updateValues(items);
        mAdapter.notifyDataSetChanged();
    }

    public void openDrawer() {
        // Every drawer call uses GravityCompat.START, which follows the layout direction: the left
        // edge in left-to-right layouts and the right edge in right-to-left ones.
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void setScrimColor(int color) {
        mDrawerLayout.setScrimColor(color);
    }

    public void setDrawerLockMode(int lockMode) {
        mDrawerLayout.setDrawerLockMode(lockMode);
    }

    /**
     * The drawer's header shows the app's icon instead of its name.
     */
    public void setHeaderIconInsteadOfLabel() {
        mHeaderLabel.setVisibility(View.GONE);
        mHeaderIcon.setVisibility(View.VISIBLE);
    }
}
