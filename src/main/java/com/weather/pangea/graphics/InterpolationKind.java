package com.weather.pangea.graphics;

/**
 * How the particle system interpolates between scaling factors.
 */
public enum InterpolationKind {
    NEAREST(0),
    LINEAR(1);

    /** The value the native side knows this kind by. */
    final int value;

    InterpolationKind(int value) {
        this.value = value;
    }

    /**
     * @throws IllegalArgumentException if no kind has the value
     */
    public static InterpolationKind withValue(int value) {
        for (InterpolationKind kind : values()) {
            if (kind.value == value) {
                return kind;
            }
        }
        throw new IllegalArgumentException("no interpolation kind has the value " + value);
    }
}
