/*
 * Builds the base-map tab in code, one row for each WSIMapType value in declaration order. Each
 * row's label is the entry of the map_types string array at the type's ordinal, so that array
 * needs an entry for every type, in the same order. A tap marks its row as chosen, clears the
 * selection on the other rows and tells the listener, if one is set. The choice lives only in this
 * fragment instance and starts as NORMAL.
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

import com.belronor.android.weather.R;
import com.belronor.mapsdk.map.WSIMapType;

import javax.annotation.Nullable;

/**
 * The map settings' base maps tab: a tap chooses a base map, which the listener hears of.
 */
public class MapTypesPageFragment extends Fragment {
    /**
     * Hears the base map chosen.
     */
    public interface OnMapTypeChangedListener {
        void onMapTypeChanged(WSIMapType mapType);
    }

    @Nullable
    private OnMapTypeChangedListener mListener;
    /**
     * The choice outlives the view, so rows rebuilt by a later onCreateView show the last tap as
     * selected.
     */
    private WSIMapType mChosen = WSIMapType.NORMAL;

    void setOnMapTypeChangedListener(@Nullable OnMapTypeChangedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (final WSIMapType mapType : WSIMapType.values()) {
            final TextView row = (TextView) inflater.inflate(R.layout.map_settings_row, list, false);
            row.setText(getResources().getStringArray(R.array.map_types)[mapType.ordinal()]);
            row.setSelected(mapType == mChosen);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mChosen = mapType;
                    // Every child is visited, so exactly the tapped row stays selected.
                    for (int i = 0; i < list.getChildCount(); i++) {
                        list.getChildAt(i).setSelected(list.getChildAt(i) == row);
                    }
                    // With no listener, a tap changes only the selection shown here.
                    if (mListener != null) {
                        mListener.onMapTypeChanged(mapType);
                    }
                }
            });
            list.addView(row);
        }
        return list;
    }
}
