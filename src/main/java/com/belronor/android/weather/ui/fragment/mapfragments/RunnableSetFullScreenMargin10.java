package com.belronor.android.weather.ui.fragment.mapfragments;

/**
 * Defers the fragment's full-screen margin step until this runnable is executed.
 */
final class RunnableSetFullScreenMargin10 implements Runnable {

    private final WSIMapPageFragment fragment;

    RunnableSetFullScreenMargin10(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment._lambda$setFullScreenMargin$10$WSIMapPageFragment();
    }
}
