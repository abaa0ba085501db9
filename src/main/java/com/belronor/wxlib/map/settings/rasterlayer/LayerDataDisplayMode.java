package com.belronor.wxlib.map.settings.rasterlayer;

/**
 * Whether the map shows one time of its layer or loops through them.
 */
public enum LayerDataDisplayMode {
    STATIC,
    LOOPING
}
