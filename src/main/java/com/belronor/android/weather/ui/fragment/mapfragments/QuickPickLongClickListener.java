/*
 * Relays a long press from the quick picks view to the map page fragment, passing both the pressed
 * view and the quick pick unchanged, with no other state kept.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

import com.belronor.android.framework.map.quickpicks.QuickPick;
import com.belronor.android.weather.ui.widget.QuickPicksView;

final class QuickPickLongClickListener implements QuickPicksView.QuickPickOnLongClickListener {

    private final WSIMapPageFragment fragment;

    QuickPickLongClickListener(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLongClick(View view, QuickPick quickPick) {
        fragment.onQuickPickLongClick(view, quickPick);
    }
}
