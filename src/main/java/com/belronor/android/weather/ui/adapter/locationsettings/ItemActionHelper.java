package com.belronor.android.weather.ui.adapter.locationsettings;

/**
 * Takes the taps on a location list's rows.
 */
public interface ItemActionHelper {
    void onLocationClicked(int adapterPosition);

    void onSaveLocationClicked(int adapterPosition);
}
