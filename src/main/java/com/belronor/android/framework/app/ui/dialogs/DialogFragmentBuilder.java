package com.belronor.android.framework.app.ui.dialogs;

import android.support.v4.app.DialogFragment;

/**
 * Makes a screen's dialog when the navigator is asked to show it.
 */
public interface DialogFragmentBuilder {
    DialogFragment build();
}
