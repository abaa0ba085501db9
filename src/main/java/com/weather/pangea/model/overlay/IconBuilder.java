/*
 * Renders a drawable into a new ARGB bitmap for use as a marker icon. The builder holds only the
 * drawable, and each build call draws it afresh at the drawable's intrinsic size.
 */
package com.weather.pangea.model.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.weather.pangea.internal.Preconditions;

import net.jcip.annotations.Immutable;

/**
 * Makes a marker's icon from a drawable, at the drawable's own size.
 */
@Immutable
public class IconBuilder {
    private final Drawable drawable;

    public IconBuilder(Drawable drawable) {
        this.drawable = Preconditions.checkNotNull(drawable, "drawable cannot be null");
    }

    public Bitmap build() {
        // A drawable with no intrinsic size reports -1, and Bitmap.createBitmap rejects sizes
        // below 1, so each side is raised to at least 1; a drawable reporting -1 by -1 gives a 1
        // by 1 icon.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        // The drawable paints into its bounds, so they are set to the whole bitmap first; this
        // changes the bounds on the drawable the builder shares.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return icon;
    }
}
