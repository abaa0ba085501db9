package com.belronor.android.weather.ui.adapter.locationsearch;

/**
 * Hears a tap on an item of a list.
 */
public interface OnItemClickListener<T> {
    void onClick(T item);
}
