/*
 * Stores a rectangle as four float edges, left, top, right and bottom, and gives it value equality
 * over all four.
 */
package com.weather.pangea.graphics;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * A rectangle in map points, with y growing northward, so the top is above the bottom.
 */
@Immutable
public class MapRect {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    /**
     * The edges are kept as given, so a rectangle whose top is below its bottom is not rejected.
     */
    public MapRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MapRect mapRect = (MapRect) o;
        // Float.compare, not ==, treats NaN as equal to itself and 0.0f as different from -0.0f,
        // which keeps equals consistent with hashCode's use of floatToIntBits.
        return Float.compare(mapRect.left, left) == 0 && Float.compare(mapRect.top, top) == 0
                && Float.compare(mapRect.right, right) == 0 && Float.compare(mapRect.bottom, bottom) == 0;
    }

    @Override
    public int hashCode() {
        // Each edge's bit pattern is folded in with the multiplier 31, in the same order equals
        // checks the edges.
        int result = Float.floatToIntBits(left);
        result = 31 * result + Float.floatToIntBits(top);
        result = 31 * result + Float.floatToIntBits(right);
        result = 31 * result + Float.floatToIntBits(bottom);
        return result;
    }

    @Override
    public String toString() {
        return "MapRect{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }
}
