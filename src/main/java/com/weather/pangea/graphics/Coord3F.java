package com.weather.pangea.graphics;

import net.jcip.annotations.Immutable;

/** A vertex position: x, y and z as floats. */
@Immutable
public class Coord3F extends FloatVertexData {
    public Coord3F(float x, float y, float z) {
        super(x, y, z);
    }
}
