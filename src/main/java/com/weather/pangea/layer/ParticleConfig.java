/*
 * Each particle style names the raw resource holding its shader source. windstreamLayer loads that
 * source, and for SPRITE it also loads a sprite bitmap.
 */
package com.weather.pangea.layer;

import android.support.annotation.RawRes;

import com.weather.pangea.R;

import net.jcip.annotations.Immutable;

@Immutable
public enum ParticleConfig {
    LINES(R.raw.windstream_lines),
    SPRITE(R.raw.windstream_sprites);

    @RawRes
    private final int resourceId;

    ParticleConfig(int shaderResource) {
        resourceId = shaderResource;
    }

    @RawRes
    public int getResourceId() {
        return resourceId;
    }
}
