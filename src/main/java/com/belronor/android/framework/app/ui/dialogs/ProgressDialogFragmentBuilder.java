package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * A dialog that shows a message while the app works.
 */
public class ProgressDialogFragmentBuilder implements DialogFragmentBuilder {
    private final Activity activity;
    private CharSequence message;
    private boolean cancelable = true;

    ProgressDialogFragmentBuilder(Activity activity) {
        this.activity = activity;
    }

    public ProgressDialogFragmentBuilder setMessage(int message) {
        this.message = activity.getString(message);
        return this;
    }

    public ProgressDialogFragmentBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    public DialogFragment build() {
        ProgressFragment fragment = new ProgressFragment();
        fragment.message = message;
        fragment.setCancelable(cancelable);
        return fragment;
    }

    /** The dialog the builder describes. */
    public static class ProgressFragment extends DialogFragment {
        private CharSequence message;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
