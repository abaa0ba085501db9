package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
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
    @Nullable
    private OnBackButtonListener backButtonListener;
    private int minWidth;
    private int minHeight;

    /** Told when back is pressed on the dialog. */
    public interface OnBackButtonListener {
        /**
         * @return whether the dialog stays
         */
        boolean onBackButton();
    }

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

    /**
     * The size in pixels the dialog is at least.
     */
    public AlertDialogFragmentBuilder setMinSize(int width, int height) {
        this.minWidth = width;
        this.minHeight = height;
        return this;
    }

    /**
     * With a listener, back closes the dialog, even one that cannot be cancelled, unless the
     * listener keeps it.
     */
    public AlertDialogFragmentBuilder setBackButtonListener(@Nullable OnBackButtonListener listener) {
        this.backButtonListener = listener;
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
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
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
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (made.backButtonListener == null || keyCode != KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            if (event.getAction() == KeyEvent.ACTION_UP && !made.backButtonListener.onBackButton()) {
                                made.navigator.dismissDialog(made.id);
                            }
                            return true;
                        }
                    })
                    .create();
            dialog.getWindow().getDecorView().setMinimumWidth(made.minWidth);
            dialog.getWindow().getDecorView().setMinimumHeight(made.minHeight);
            return dialog;
        }
    }
}
