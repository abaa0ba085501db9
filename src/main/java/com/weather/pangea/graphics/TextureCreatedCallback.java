package com.weather.pangea.graphics;

/**
 * Told by the native graphics library when a texture it was asked to create is ready.
 */
public interface TextureCreatedCallback {
    void onTextureCreated(Texture texture);
}
