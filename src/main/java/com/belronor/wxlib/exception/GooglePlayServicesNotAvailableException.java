package com.belronor.wxlib.exception;

/**
 * The map needs Google Play services, and the device has none it can use.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    /** The reason that Play services gave. */
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services are not available: " + errorCode);
        this.errorCode = errorCode;
    }
}
