/*
 * Turns a bitmap's packed ARGB pixels into a direct buffer of RGBA bytes; each getData call reads
 * the bitmap again and builds a new buffer.
 */
package com.weather.pangea.render;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.jcip.annotations.Immutable;

/**
 * The pixels of a bitmap as RGBA bytes in a direct buffer, ready for a texture.
 */
@Immutable
public class ImageData {
    private final Bitmap bitmap;

    public ImageData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ByteBuffer getData() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Four bytes per pixel: a 2 by 2 bitmap gives a 16-byte buffer.
        ByteBuffer data = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            // Reorders each pixel from ARGB to R, G, B, A; 0x80FF0000 becomes FF, 00, 00, 80,
            // since each byte cast keeps only the low 8 bits.
            data.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
        }
        // The puts left the position at the end; rewinding lets a reader start at the first pixel.
        data.rewind();
        return data;
    }
}
