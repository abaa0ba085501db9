/*
 * Stand-in for the UserVoice SDK, which no registry here serves: the members the app calls.
 * Launching the contact form opens the stand-in's ContactActivity with the site set by init, which
 * must come first, as in the library.
 */
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class UserVoice {
    private static Config config;

    private UserVoice() {
    }

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static void launchContactUs(Activity activity) {
        if (config == null) {
            throw new IllegalStateException("UserVoice.init must be called first");
        }
        activity.startActivity(new Intent(activity, ContactActivity.class).putExtra("site", config.site));
    }
}
