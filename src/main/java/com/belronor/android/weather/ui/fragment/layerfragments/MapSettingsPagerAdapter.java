/*
 * Supplies the two pages of the map settings pager. Position 0 is a layers page built for the
 * given settings mode, and any other position is a base-map page wired to the listener set
 * beforehand. The adapter keeps the layers page it last built, so notifyItemsUpdate can ask it to
 * redraw. The listener must be set before the pager asks for position 1, because it is handed over
 * only when that page is created.
 */
package com.belronor.android.weather.ui.fragment.layerfragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belronor.android.weather.R;

import javax.annotation.Nullable;

/**
 * The map settings' tabs: the weather layers, then the base maps, for a settings mode.
 */
public class MapSettingsPagerAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private final int mSettingsMode;
    /**
     * This is handed to each base-map page as getItem builds it. Setting it later leaves pages
     * that are already built on the old value.
     */
    @Nullable
    private MapTypesPageFragment.OnMapTypeChangedListener mMapTypeChangedListener;
    /**
     * This stays null until the pager has asked for position 0, which is why notifyItemsUpdate
     * checks it.
     */
    @Nullable
    private LayersPageFragment mLayersPage;

    public MapSettingsPagerAdapter(FragmentManager fragmentManager, Context context, int settingsMode) {
        super(fragmentManager);
        mContext = context;
        mSettingsMode = settingsMode;
    }

    public void setOnMapTypeChangedListener(MapTypesPageFragment.OnMapTypeChangedListener listener) {
        mMapTypeChangedListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            mLayersPage = LayersPageFragment.newInstance(mSettingsMode);
            return mLayersPage;
        }
        // getCount limits positions to 0 and 1, so this branch builds only the base-map page.
        MapTypesPageFragment mapTypes = new MapTypesPageFragment();
        mapTypes.setOnMapTypeChangedListener(mMapTypeChangedListener);
        return mapTypes;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 is titled as the layers tab, and every other position as the map types tab.
        return mContext.getString(position == 0 ? R.string.map_settings_layers : R.string.map_settings_map_types);
    }

    /**
     * Shows the settings as they are now, such as the layer a quick pick chose.
     */
    public void notifyItemsUpdate() {
        if (mLayersPage != null) {
            mLayersPage.showLayers();
        }
    }
}
