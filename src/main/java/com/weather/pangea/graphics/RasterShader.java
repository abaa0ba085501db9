package com.weather.pangea.graphics;

import net.jcip.annotations.NotThreadSafe;

/**
 * The GLSL program that draws raster image tiles.
 */
@NotThreadSafe
public class RasterShader extends Shader {
}
