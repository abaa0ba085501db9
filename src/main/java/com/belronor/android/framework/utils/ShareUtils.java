package com.belronor.android.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belronor.android.weather.R;

import javax.annotation.Nullable;

/**
 * Shares through the apps the user picks.
 */
public final class ShareUtils {
    private ShareUtils() {
    }

    /**
     * Offers an e-mail, to the recipient where there is one, to the apps that send e-mail.
     */
    public static void share(Activity activity, @Nullable String recipient, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        choose(activity, recipient, send);
    }

    private static void choose(Activity activity, @Nullable String recipient, Intent send) {
        if (recipient != null) {
            send.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
        }
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_title)));
    }

    /**
     * Offers a PNG image with a text to every app that takes one. The Facebook flag changes
     * nothing here: the chooser lists Facebook's app with the others.
     *
     * @param recipient the e-mail address the share goes to, if any
     */
    public static void share(Activity activity, @Nullable String recipient, @Nullable String text, Uri image,
                             boolean facebookInitialized) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, image)
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        choose(activity, recipient, send);
    }
}
