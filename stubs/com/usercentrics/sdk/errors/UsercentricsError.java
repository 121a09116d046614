/*
 * Stand-in for the Usercentrics consent service: why the service could not get ready.
 */
package com.usercentrics.sdk.errors;

public class UsercentricsError extends Exception {
    public UsercentricsError(String message) {
        super(message);
    }
}
