package com.belronor.wxlib.exception;

/**
 * The service's answer could not be read.
 */
public class XmlParseException extends Exception {
    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
