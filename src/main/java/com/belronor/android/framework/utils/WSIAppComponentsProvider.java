package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * The screen host: what the screens and the root view reach the app through.
 */
public interface WSIAppComponentsProvider {
    Navigator getNavigator();

    SnapshotManager getSnapshotManager();
}
