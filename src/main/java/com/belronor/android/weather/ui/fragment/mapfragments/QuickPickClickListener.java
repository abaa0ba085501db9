/*
 * Relays a tapped quick pick from the quick picks widget to the map page fragment; the listener
 * holds no state beyond that fragment.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import com.belronor.android.framework.map.quickpicks.QuickPick;
import com.belronor.android.weather.ui.widget.QuickPicksBaseView;

final class QuickPickClickListener implements QuickPicksBaseView.QuickPickOnClickListener {

    private final WSIMapPageFragment fragment;

    QuickPickClickListener(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void OnClick(QuickPick quickPick) {
        fragment.onQuickPickClick(quickPick);
    }
}
