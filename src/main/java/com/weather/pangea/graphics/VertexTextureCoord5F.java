/*
 * Each vertex pairs a 3D position with a 2D texture coordinate. getSize adds the two sizes, and
 * put writes the position first and then the texture coordinate. That layout is what the shader's
 * vertex attribute offsets must describe.
 */
package com.weather.pangea.graphics;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.jcip.annotations.Immutable;

@Immutable
public class VertexTextureCoord5F implements VertexData {
    private final Coord3F vertices;
    private final TexCoord2F textureCoords;

    public VertexTextureCoord5F(Coord3F vertices, TexCoord2F textureCoords) {
        this.vertices = vertices;
        this.textureCoords = textureCoords;
    }

    /**
     * Builds a quad covering clip space, going top-left, top-right, bottom-right, bottom-left.
     * Each texture coordinate is its position mapped from -1..1 to 0..1, so (1,-1) gets (1,0). The
     * returned list is fixed-size.
     */
    public static List<VertexTextureCoord5F> createForFullScreen() {
        return Arrays.asList(new VertexTextureCoord5F(new Coord3F(-1, 1, 0), new TexCoord2F(0, 1)),
                             new VertexTextureCoord5F(new Coord3F(1, 1, 0), new TexCoord2F(1, 1)),
                             new VertexTextureCoord5F(new Coord3F(1, -1, 0), new TexCoord2F(1, 0)),
                             new VertexTextureCoord5F(new Coord3F(-1, -1, 0), new TexCoord2F(0, 0)));
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        VertexTextureCoord5F that = (VertexTextureCoord5F) other;

        if (!vertices.equals(that.vertices)) {
            return false;
        }
        return textureCoords.equals(that.textureCoords);

    }

    @Override
    public int getSize() {
        return vertices.getSize() + textureCoords.getSize();
    }

    public TexCoord2F getTextureCoords() {
        return textureCoords;
    }

    public Coord3F getVertices() {
        return vertices;
    }

    @Override
    public int hashCode() {
        // For example, hashes 2 and 5 give 31*2+5=67. Equal vertices give equal hashes, matching
        // equals.
        return 31 * vertices.hashCode() + textureCoords.hashCode();
    }

    @Override
    public void put(ByteBuffer buffer) {
        // Changing this order would shift the bytes away from the declared attribute offsets.
        vertices.put(buffer);
        textureCoords.put(buffer);
    }
}
