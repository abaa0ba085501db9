package com.weather.pangea.graphics;

import net.jcip.annotations.NotThreadSafe;

/**
 * The GLSL program that draws radar tiles, and radar motion tiles, through a palette.
 */
@NotThreadSafe
public class RadarShader extends Shader {
}
