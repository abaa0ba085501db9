/*
 * newInstance keeps the settings mode in the arguments, and settings() reads it from there on
 * every call. onCreateView makes a vertical list and fills it through showLayers, one row per
 * layer, the current layer's row selected. A tap makes that layer current, reports the choice to
 * analytics and rebuilds the list so the selection follows.
 */
package com.belronor.android.weather.ui.fragment.layerfragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.weather.R;
import com.belronor.wxlib.map.settings.rasterlayer.Layer;
import com.belronor.wxlib.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;

import javax.annotation.Nullable;

/**
 * The map settings' layers tab: the weather layers of the settings mode, the one shown marked; a
 * tap shows another.
 */
public class LayersPageFragment extends Fragment {
    private static final String SETTINGS_MODE = "settings_mode";

    @Nullable
    private LinearLayout mList;

    /**
     * The mode travels in the arguments bundle, which the fragment manager keeps when it recreates
     * the fragment.
     */
    static LayersPageFragment newInstance(int settingsMode) {
        LayersPageFragment page = new LayersPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(SETTINGS_MODE, settingsMode);
        page.setArguments(arguments);
        return page;
    }

    private WSIMapRasterLayerOverlaySettings settings() {
        return WSIApp.from(getContext()).getSettingsManager()
                .getMapSettings(WSIMapRasterLayerOverlaySettings.class, getArguments().getInt(SETTINGS_MODE));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mList = new LinearLayout(inflater.getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        showLayers();
        return mList;
    }

    void showLayers() {
        // Returns when there is no list yet or the fragment is detached, since a tap's rebuild may
        // arrive after the view or context is gone.
        if (mList == null || getContext() == null) {
            return;
        }
        // Clears the old rows first so that a rebuild after a tap does not add a second set.
        mList.removeAllViews();
        final WSIMapRasterLayerOverlaySettings settings = settings();
        for (final Layer layer : settings.getLayers()) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.map_settings_row, mList, false);
            row.setText(layer.getName(getContext()));
            row.setSelected(layer.equals(settings.getCurrentLayer()));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settings.setCurrentMapLayer(layer);
                    WSIApp.from(getContext()).getAnalyticsProvider().onLayerSelection(layer.getName(getContext()), true);
                    // Rebuilding moves the selected mark to the row just tapped, as every row
                    // compares its layer against the current layer again.
                    showLayers();
                }
            });
            mList.addView(row);
        }
    }
}
