package com.weather.pangea.layer;

/**
 * Whether a layer has what it needs for its time and camera.
 */
public enum LayerLoadingState {
    LOADING,
    LOADED
}
