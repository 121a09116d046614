/*
 * Stand-in for the Usercentrics consent service: the SDK's log level.
 */
package com.usercentrics.sdk.models.common;

public enum UsercentricsLoggerLevel {
    DEBUG
}
