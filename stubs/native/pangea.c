/*
 * Stand-in for the engine's native graphics library (OpenGL), built by the pom with gcc and
 * loaded by com.weather.pangea.graphics.LibraryLoader. It draws nothing: it allocates the native
 * buffers the engine asks for and converts half floats for real.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ---- NativeBuffer ---- */

JNIEXPORT jobject JNICALL
Java_com_weather_pangea_graphics_NativeBuffer_allocateBuffer(JNIEnv *env, jclass cls, jint capacity) {
    /* NewDirectByteBuffer needs a non-NULL address, so a zero capacity still takes one byte. */
    void *data = calloc(capacity > 0 ? (size_t) capacity : 1, 1);
    return (*env)->NewDirectByteBuffer(env, data, capacity);
}

JNIEXPORT void JNICALL
Java_com_weather_pangea_graphics_NativeBuffer_deallocateBuffer(JNIEnv *env, jclass cls, jobject buffer) {
    free((*env)->GetDirectBufferAddress(env, buffer));
}

/* ---- HalfFloat: IEEE 754 binary32 to binary16, rounding to nearest even ---- */

static jshort to_half(jfloat value) {
    uint32_t f;
    memcpy(&f, &value, sizeof f);
    uint32_t sign = (f >> 16) & 0x8000u;
    int32_t exponent = (int32_t) ((f >> 23) & 0xffu) - 127 + 15;
    uint32_t mantissa = f & 0x7fffffu;

    if (((f >> 23) & 0xffu) == 0xffu) {
        /* infinity stays infinity, NaN stays a quiet NaN */
        return (jshort) (sign | 0x7c00u | (mantissa ? 0x200u : 0));
    }
    if (exponent >= 31) {
        return (jshort) (sign | 0x7c00u);
    }
    if (exponent <= 0) {
        if (exponent < -10) {
            return (jshort) sign;
        }
        mantissa |= 0x800000u;
        uint32_t shift = (uint32_t) (14 - exponent);
        uint32_t half = mantissa >> shift;
        uint32_t rest = mantissa & ((1u << shift) - 1);
        uint32_t halfway = 1u << (shift - 1);
        if (rest > halfway || (rest == halfway && (half & 1u))) {
            half++;
        }
        return (jshort) (sign | half);
    }
    uint32_t half = sign | ((uint32_t) exponent << 10) | (mantissa >> 13);
    uint32_t rest = mantissa & 0x1fffu;
    if (rest > 0x1000u || (rest == 0x1000u && (half & 1u))) {
        half++; /* a carry into the exponent gives the next binade or infinity, as it should */
    }
    return (jshort) half;
}

JNIEXPORT jshort JNICALL
Java_com_weather_pangea_graphics_HalfFloat_toHalfFloat(JNIEnv *env, jclass cls, jfloat value) {
    return to_half(value);
}

JNIEXPORT void JNICALL
Java_com_weather_pangea_graphics_HalfFloat_nativeToHalfFloat(JNIEnv *env, jclass cls, jfloat value,
                                                             jobject dest, jint position) {
    jshort *data = (*env)->GetDirectBufferAddress(env, dest);
    data[position] = to_half(value);
}
