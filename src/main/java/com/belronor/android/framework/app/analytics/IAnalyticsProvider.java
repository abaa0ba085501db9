/*
 * Declares three kinds of report: events with optional parameters, page openings with the
 * navigation action that opened them, and layer toggles.
 */
package com.belronor.android.framework.app.analytics;

import com.belronor.android.framework.app.ui.navigation.Navigator;

import javax.annotation.Nullable;

/**
 * Where the app reports what the user does.
 */
public interface IAnalyticsProvider {
    void onEvent(AnalyticEvent event, @Nullable String[] parameters);

    void onPageOpen(IApplicationEvent page, Navigator.NavigationAction action);

    void onLayerSelection(String layerName, boolean selected);
}
