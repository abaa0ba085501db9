package com.weather.pangea.graphics;

/**
 * Told when a {@link RenderTarget} has finished rendering.
 */
public interface RenderCallback {
    void onRenderCompletion(RenderTarget renderTarget);
}
