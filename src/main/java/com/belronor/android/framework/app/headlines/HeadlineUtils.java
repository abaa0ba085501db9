package com.belronor.android.framework.app.headlines;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Helpers of the headline cards.
 */
public final class HeadlineUtils {
    private HeadlineUtils() {
    }

    /**
     * @return whether both lists hold the same headlines, by their ids, in the same order
     */
    public static boolean isEqualList(@Nullable List<? extends HeadlineItem> first, @Nullable List<? extends HeadlineItem> second) {
        if (first == null || second == null || first.size() != second.size()) {
            return first == second;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!first.get(i).getUniqueID().equals(second.get(i).getUniqueID())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return whether the text is a web address
     */
    public static boolean isValidUrl(@Nullable String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return ("http".equals(scheme) || "https".equals(scheme)) && Uri.parse(url).getHost() != null;
    }

    /**
     * @return the app's drawable that the headline's thumbnail names, or 0
     */
    public static int getImageResource(Context context, HeadlineItem item) {
        String name = item.getThumbnailUrl();
        return name == null || name.isEmpty() ? 0
                : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isValidRes(int resource) {
        return resource != 0;
    }
}
