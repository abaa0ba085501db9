/*
 * Captures a view and a visibility value so the change can be queued as a Runnable and applied
 * later, only when run.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

final class RunnableSetVisibility implements Runnable {

    private final View view;
    private final int visibility;

    RunnableSetVisibility(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        view.setVisibility(visibility);
    }
}
