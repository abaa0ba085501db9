package com.weather.pangea.graphics;

import net.jcip.annotations.Immutable;

/** A texture coordinate: u and v as floats. */
@Immutable
public class TexCoord2F extends FloatVertexData {
    public TexCoord2F(float u, float v) {
        super(u, v);
    }
}
