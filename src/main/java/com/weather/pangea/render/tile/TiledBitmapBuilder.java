package com.weather.pangea.render.tile;

import android.graphics.Bitmap;

import java.nio.IntBuffer;
import java.util.Arrays;

import net.jcip.annotations.NotThreadSafe;

/**
 * Pieces tiles of ARGB pixels together into one bitmap. Pixels that no tile covers keep the
 * default colour.
 */
@NotThreadSafe
class TiledBitmapBuilder {
    private final int width;
    private final int height;
    private final int[] pixels;
    private final boolean premultiplied;
    private boolean dirty = true;

    /**
     * @param premultiplied whether the colours are premultiplied by their alpha; data encoded in
     *                      the channels must not be
     */
    TiledBitmapBuilder(int width, int height, int defaultColor, boolean premultiplied) {
        this.width = width;
        this.height = height;
        this.premultiplied = premultiplied;
        this.pixels = new int[width * height];
        Arrays.fill(pixels, defaultColor);
    }

    /**
     * Copies a tile's rows of pixels to the given place; what falls outside the bitmap is left
     * out.
     */
    void addPixels(int x, int y, int tileWidth, int tileHeight, IntBuffer tilePixels) {
        int columns = Math.min(tileWidth, width - x);
        for (int row = 0; row < tileHeight && y + row < height; row++) {
            tilePixels.position(row * tileWidth);
            tilePixels.get(pixels, (y + row) * width + x, columns);
        }
        dirty = true;
    }

    boolean isDirty() {
        return dirty;
    }

    Bitmap build() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPremultiplied(premultiplied);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        dirty = false;
        return bitmap;
    }
}
