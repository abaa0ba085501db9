package com.belronor.android.weather.ui.fragment.mapfragments;

/**
 * Places the Mapbox logo at its top offset once the full-screen margins are laid out.
 */
final class RunnableLocateMapboxLogo implements Runnable {

    private final WSIMapPageFragment fragment;

    RunnableLocateMapboxLogo(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.locateMapboxLogo();
    }
}
