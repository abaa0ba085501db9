package com.weather.pangea.graphics;

/** Defines pixel colour formats of texture data. */
public enum ImageFormat {

    /** Red, green, blue and alpha values (GL_RGBA). */
    RGBA(4, 6408);

    /**
     * Values per pixel, so an RGBA pixel of BYTE channels takes 4 bytes.
     */
    private final int dataPerPixels;
    private final int code;

    ImageFormat(int dataPerPixels, int code) {
        this.dataPerPixels = dataPerPixels;
        this.code = code;
    }

    /** Returns the OpenGL code corresponding to this {@code ImageFormat}. */
    int getCode() {
        return code;
    }

    /** Returns the number of values in one pixel. */
    int getDataPerPixels() {
        return dataPerPixels;
    }
}
