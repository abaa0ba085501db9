/*
 * Collects a dialog's title, message, button, back handling and minimum size through chained
 * setters. build() gives the fragment a reference to this builder rather than copies of its
 * values, so the fragment reads them only when it makes its dialog. The button, and a back press
 * the listener does not keep, close the dialog through the navigator by the id given at
 * construction. That id must be the one the dialog was shown under.
 */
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
    private final Activity mActivity;
    private final Navigator mNavigator;
    private final int mId;
    private CharSequence mTitle;
    private CharSequence mMessage;
    /**
     * True unless setCancelable(false) is called; build() passes it to the fragment, which decides
     * whether the dialog can be cancelled.
     */
    private boolean mCancelable = true;
    private CharSequence mPositiveText;
    @Nullable
    private View.OnClickListener mPositiveListener;
    @Nullable
    private OnBackButtonListener mBackButtonListener;
    /**
     * Zero until setMinSize is called, which sets no minimum.
     */
    private int mMinWidth;
    private int mMinHeight;

    /** Told when back is pressed on the dialog. */
    public interface OnBackButtonListener {
        /**
         * @return whether the dialog stays
         */
        boolean onBackButton();
    }

    /**
     * Package-private, so code outside this package gets builders from DialogBuildersFactory.
     */
    AlertDialogFragmentBuilder(Activity activity, Navigator navigator, int id) {
        mActivity = activity;
        mNavigator = navigator;
        mId = id;
    }

    public AlertDialogFragmentBuilder setTitle(int title) {
        // Resolves the string resource now, against the activity, and stores the text.
        return setTitle(mActivity.getString(title));
    }

    public AlertDialogFragmentBuilder setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public AlertDialogFragmentBuilder setMessage(int message) {
        return setMessage(mActivity.getString(message));
    }

    public AlertDialogFragmentBuilder setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public AlertDialogFragmentBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    /**
     * The size in pixels the dialog is at least.
     */
    public AlertDialogFragmentBuilder setMinSize(int width, int height) {
        mMinWidth = width;
        mMinHeight = height;
        return this;
    }

    /**
     * With a listener, back closes the dialog, even one that cannot be cancelled, unless the
     * listener keeps it.
     */
    public AlertDialogFragmentBuilder setBackButtonListener(@Nullable OnBackButtonListener listener) {
        mBackButtonListener = listener;
        return this;
    }

    public AlertDialogFragmentBuilder setPositiveButton(int text, @Nullable View.OnClickListener listener) {
        // The text is resolved at once. With a null listener, the button still closes the dialog.
        mPositiveText = mActivity.getString(text);
        mPositiveListener = listener;
        return this;
    }

    @Override
    public DialogFragment build() {
        AlertFragment fragment = new AlertFragment();
        // The fragment keeps this builder itself, so setters called after build() still change the
        // dialog if it has not been created yet.
        fragment.mBuilder = this;
        fragment.setCancelable(mCancelable);
        return fragment;
    }

    /** The dialog the builder describes. */
    public static class AlertFragment extends DialogFragment {
        private AlertDialogFragmentBuilder mBuilder;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialogFragmentBuilder made = mBuilder;
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(made.mTitle)
                    .setMessage(made.mMessage)
                    .setPositiveButton(made.mPositiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (made.mPositiveListener != null) {
                                // The listener is given a null view, since the click comes from
                                // the dialog's own button.
                                made.mPositiveListener.onClick(null);
                            }
                            // Runs after the listener and closes the fragment by the tag the
                            // navigator showed it under.
                            made.mNavigator.dismissDialog(made.mId);
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Without a back listener, or for any other key, returning false keeps
                            // the dialog's usual key handling, including cancelling on back when
                            // it is cancelable.
                            if (made.mBackButtonListener == null || keyCode != KeyEvent.KEYCODE_BACK) {
                                return false;
                            }
                            // Both the down and up events of back are consumed, but only the up
                            // event asks the listener, so one press asks once. For example, down
                            // returns true and does nothing; up, with the listener returning
                            // false, dismisses.
                            if (event.getAction() == KeyEvent.ACTION_UP && !made.mBackButtonListener.onBackButton()) {
                                made.mNavigator.dismissDialog(made.mId);
                            }
                            return true;
                        }
                    })
                    .create();
            // The window exists once create() has built the dialog; zero sizes leave its natural
            // size.
            dialog.getWindow().getDecorView().setMinimumWidth(made.mMinWidth);
            dialog.getWindow().getDecorView().setMinimumHeight(made.mMinHeight);
            return dialog;
        }
    }
}
