package com.belronor.wxlib.exception;

/**
 * The service could not be reached or did not answer.
 */
public class ConnectionException extends Exception {
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
