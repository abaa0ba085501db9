package com.weather.pangea.layer;

/**
 * Thrown when a ready-made layer cannot load the resources it is built from.
 */
public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
