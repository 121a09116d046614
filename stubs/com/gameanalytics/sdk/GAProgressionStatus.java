/*
 * Stand-in for the GameAnalytics service: the status of a progression event.
 */
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start, Complete, Fail
}
