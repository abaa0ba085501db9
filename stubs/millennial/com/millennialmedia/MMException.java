/*
 * Stand-in for the Millennial Media ad SDK, which no registry here serves: the members the app
 * calls. It is an ad server with no inventory: every request fails, as no ad is to be had.
 */
package com.millennialmedia;

public class MMException extends Exception {
    public MMException(String message) {
        super(message);
    }
}
