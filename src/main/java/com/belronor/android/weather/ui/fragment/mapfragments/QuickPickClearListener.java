/*
 * Relays a quick pick clear event to the map page fragment, pairing the cleared position with the
 * quick picks settings captured at construction.
 */
package com.belronor.android.weather.ui.fragment.mapfragments;

import com.belronor.android.framework.map.quickpicks.WSIMapQuickPicksSettings;
import com.belronor.android.weather.ui.widget.QuickPicksBaseView;

final class QuickPickClearListener implements QuickPicksBaseView.QuickPickOnClearListener {

    private final WSIMapPageFragment fragment;
    private final WSIMapQuickPicksSettings settings;

    QuickPickClearListener(WSIMapPageFragment fragment, WSIMapQuickPicksSettings settings) {
        this.fragment = fragment;
        this.settings = settings;
    }

    /**
     * The position is forwarded as given, with no range check here.
     */
    @Override
    public void OnClear(int position) {
        fragment.onQuickPickCleared(settings, position);
    }
}
