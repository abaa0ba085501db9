package com.belronor.android.weather.ui.fragment.mapfragments;

import android.view.View;

import com.belronor.android.framework.map.quickpicks.QuickPick;
import com.belronor.android.weather.ui.widget.QuickPicksView;

/**
 * Unlike the plain click listener, this long-press listener passes both the pressed view and its
 * quick pick to the fragment.
 */
final class QuickPickLongClickListenerInitQuickPicks17 implements QuickPicksView.QuickPickOnLongClickListener {

    private final WSIMapPageFragment fragment;

    QuickPickLongClickListenerInitQuickPicks17(WSIMapPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLongClick(View view, QuickPick quickPick) {
        fragment._lambda$initQuickPicks$16$WSIMapPageFragment(view, quickPick);
    }
}
