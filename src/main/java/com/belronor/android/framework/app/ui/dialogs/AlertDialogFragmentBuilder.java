package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belronor.android.framework.app.ui.navigation.Navigator;

import javax.annotation.Nullable;

/**
 * A dialog with a title, a message and a button; the button closes it after its listener runs.
 */
public class AlertDialogFragmentBuilder implements DialogFragmentBuilder {
    private final Activity activity;
    private final Navigator navigator;
    private final int id;
    private CharSequence title;
    private CharSequence message;
    private boolean cancelable = true;
    private CharSequence positiveText;
    @Nullable
    private View.OnClickListener positiveListener;

    AlertDialogFragmentBuilder(Activity activity, Navigator navigator, int id) {
        this.activity = activity;
        this.navigator = navigator;
        this.id = id;
    }

    public AlertDialogFragmentBuilder setTitle(int title) {
        return setTitle(activity.getString(title));
    }

    public AlertDialogFragmentBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialogFragmentBuilder setMessage(int message) {
        return setMessage(activity.getString(message));
    }

    public AlertDialogFragmentBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialogFragmentBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialogFragmentBuilder setPositiveButton(int text, @Nullable View.OnClickListener listener) {
        this.positiveText = activity.getString(text);
        this.positiveListener = listener;
        return this;
    }

    @Override
    public DialogFragment build() {
        AlertFragment fragment = new AlertFragment();
        fragment.builder = this;
        fragment.setCancelable(cancelable);
        return fragment;
    }

    /** The dialog the builder describes. */
    public static class AlertFragment extends DialogFragment {
        private AlertDialogFragmentBuilder builder;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialogFragmentBuilder made = builder;
            return new AlertDialog.Builder(getActivity())
                    .setTitle(made.title)
                    .setMessage(made.message)
                    .setPositiveButton(made.positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (made.positiveListener != null) {
                                made.positiveListener.onClick(null);
                            }
                            made.navigator.dismissDialog(made.id);
                        }
                    })
                    .create();
        }
    }
}
