/*
 * Collects a message and whether the dialog can be cancelled. build() copies both into a new
 * fragment, whose dialog shows the message beside an indeterminate spinner.
 */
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
    private final Activity mActivity;
    private CharSequence mMessage;
    /**
     * True unless setCancelable(false) is called.
     */
    private boolean mCancelable = true;

    ProgressDialogFragmentBuilder(Activity activity) {
        mActivity = activity;
    }

    public ProgressDialogFragmentBuilder setMessage(int message) {
        // Resolved to text now, against the activity given at construction.
        mMessage = mActivity.getString(message);
        return this;
    }

    public ProgressDialogFragmentBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    @Override
    public DialogFragment build() {
        ProgressFragment fragment = new ProgressFragment();
        // The values are copied, so setters called after build() do not affect that fragment.
        fragment.mMessage = mMessage;
        fragment.setCancelable(mCancelable);
        return fragment;
    }

    /** The dialog the builder describes. */
    public static class ProgressFragment extends DialogFragment {
        private CharSequence mMessage;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(mMessage);
            // No progress amount is ever set, so the dialog only shows that work is under way.
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
