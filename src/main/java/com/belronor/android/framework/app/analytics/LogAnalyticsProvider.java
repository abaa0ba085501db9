/*
 * Implements analytics by writing one debug log line through ALog for each call, with the event or
 * page name first.
 */
package com.belronor.android.framework.app.analytics;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.log.ALog;

import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * The app's analytics: each event goes to the log; no analytics service is called.
 */
public class LogAnalyticsProvider implements IAnalyticsProvider {
    @Override
    public void onEvent(AnalyticEvent event, @Nullable String[] parameters) {
        // A null parameter array logs as an empty string. Otherwise Arrays.toString gives, for
        // example, "[id-1]" after the space.
        ALog.d.tagMsg(this, "event ", event.getEventName(), " ", parameters == null ? "" : Arrays.toString(parameters));
    }

    @Override
    public void onPageOpen(IApplicationEvent page, Navigator.NavigationAction action) {
        ALog.d.tagMsg(this, "page ", page.getEventName(), " by ", action);
    }

    @Override
    public void onLayerSelection(String layerName, boolean selected) {
        ALog.d.tagMsg(this, "layer ", layerName, selected ? " on" : " off");
    }
}
