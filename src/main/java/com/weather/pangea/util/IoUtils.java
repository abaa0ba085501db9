/*
 * Reads a whole raw resource into a string. The stream is copied into memory in 4096-byte chunks
 * and then decoded as UTF-8, and try-with-resources closes the stream even when a read throws.
 */
package com.weather.pangea.util;

import android.content.Context;
import android.support.annotation.RawRes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public final class IoUtils {

    private IoUtils() {
        // This is a utility class, do not instantiate or subclass
    }

    /**
     * Reads a raw resource as UTF-8 text.
     */
    public static String loadRawFile(Context context, @RawRes int resourceId) throws IOException {
        try (InputStream input = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, and only the bytes it filled are written,
            // since the last chunk is usually partial.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            // Decoding once after all bytes are collected keeps a multi-byte UTF-8 character that
            // spans two chunks intact.
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
