package com.belronor.android.framework.app.utils;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads the cards' images with Picasso, the placeholder showing until they come, and where they
 * cannot.
 */
public final class WSIPicasso {
    private WSIPicasso() {
    }

    public static void load(String url, ImageView view, int placeholder) {
        Picasso.with(view.getContext()).load(url).placeholder(placeholder).error(placeholder).fit().centerCrop().into(view);
    }

    /**
     * Loads a video's thumbnail, or shows the placeholder where it has none.
     */
    public static void loadThumbnail(String url, ImageView view, int placeholder) {
        if (url == null || url.isEmpty()) {
            view.setImageResource(placeholder);
        } else {
            load(url, view, placeholder);
        }
    }
}
