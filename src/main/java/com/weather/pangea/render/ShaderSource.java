/*
 * Holds the vertex and fragment shader source strings as one immutable value, and the constructor
 * rejects null for either. Equality, hashing and toString all use both strings, so two instances
 * built from the same text compare equal and hash alike.
 */
package com.weather.pangea.render;

import com.weather.pangea.internal.Preconditions;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

/**
 * Container class for the vertex and fragment shader source code.
 */
@Immutable
public class ShaderSource {

    private final String vertexSource;

    private final String fragmentSource;

    public ShaderSource(String vertexSource, String fragmentSource) {
        this.vertexSource = Preconditions.checkNotNull(vertexSource, "vertexSource cannot be null");
        this.fragmentSource = Preconditions.checkNotNull(fragmentSource, "fragmentSource cannot be null");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ShaderSource that = (ShaderSource) o;

        // Both sources must match; the vertex source is compared first only so a mismatch can
        // return early.
        if (!vertexSource.equals(that.vertexSource)) {
            return false;
        }
        return fragmentSource.equals(that.fragmentSource);

    }

    public String getFragmentSource() {
        return fragmentSource;
    }

    /**
     * Returns the source code of the vertex shader.
     *
     * @return the vertex shader source
     */
    public String getVertexSource() {
        return vertexSource;
    }

    @Override
    public int hashCode() {
        // The usual 31-multiplier combination, consistent with equals because both use exactly the
        // two strings.
        int result = vertexSource.hashCode();
        result = 31 * result + fragmentSource.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints both sources in full, which can be long for real shader programs.
        return "ShaderSource{"
                + "vertexSource='" + vertexSource + '\''
                + ", fragmentSource='" + fragmentSource + '\''
                + '}';
    }
}
