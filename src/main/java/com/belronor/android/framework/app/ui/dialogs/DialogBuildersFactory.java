/*
 * Static entry point for dialog builders: each call returns a new builder bound to the given
 * activity, which resolves the builder's string resources.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;

import com.belronor.android.framework.app.ui.navigation.Navigator;

public final class DialogBuildersFactory {
    /**
     * Private so the class is never instantiated.
     */
    private DialogBuildersFactory() {
    }

    /**
     * @param id the id the dialog is shown and dismissed by
     */
    public static AlertDialogFragmentBuilder createAlertDialogFragmentBuilder(Activity activity, Navigator navigator, int id) {
        return new AlertDialogFragmentBuilder(activity, navigator, id);
    }

    public static ProgressDialogFragmentBuilder createProgressDialogFragmentBuilder(Activity activity, Navigator navigator, int id) {
        return new ProgressDialogFragmentBuilder(activity);
    }
}
