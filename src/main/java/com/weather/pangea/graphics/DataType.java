package com.weather.pangea.graphics;

/** Defines data types of vertex data. */
public enum DataType {

    /** An unsigned byte value (GL_UNSIGNED_BYTE). */
    BYTE(1, 5121),

    /** An unsigned short value (GL_UNSIGNED_SHORT). */
    SHORT(2, 5123),

    /** An unsigned int value (GL_UNSIGNED_INT). */
    INT(4, 5125),

    /** A half precision floating point value (GL_HALF_FLOAT_OES). */
    HALF_FLOAT(2, 36193),

    /** A full precision floating point value (GL_FLOAT). */
    FLOAT(4, 5126);

    /**
     * Bytes per value, so 100 HALF_FLOAT values take 200 bytes.
     */
    private final int size;
    private final int code;

    /**
     * code is the GL enum value named in each constant's comment, and it is passed on unchanged.
     */
    DataType(int size, int code) {
        this.size = size;
        this.code = code;
    }

    /** Returns the OpenGL code corresponding to this {@code DataType}. */
    int getCode() {
        return code;
    }

    /**
     * Returns the data type size in bytes.
     */
    int getSize() {
        return size;
    }
}
