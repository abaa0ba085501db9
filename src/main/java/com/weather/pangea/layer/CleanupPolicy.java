package com.weather.pangea.layer;

/**
 * Which cached data a layer drops when its cache is trimmed.
 */
public enum CleanupPolicy {
    /** Tiles of other levels of detail than the one shown. */
    REMOVE_NON_CURRENT_LOD,
    /** Tiles of times that are neither shown nor loading. */
    REMOVE_NON_VISIBLE_TIMES,
    /** Tiles outside the screen. */
    REMOVE_OFFSCREEN,
    /** Everything. */
    REMOVE_ALL
}
