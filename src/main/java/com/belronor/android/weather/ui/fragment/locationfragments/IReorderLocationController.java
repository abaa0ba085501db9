package com.belronor.android.weather.ui.fragment.locationfragments;

/**
 * Reorders a locations list as a row is dragged, and keeps the order once it is dropped.
 */
public interface IReorderLocationController {
    void onLocationMove(int from, int to);

    void onLocationMoved(int to);
}
