/*
 * Stand-in for the Usercentrics consent service: whether the ruleset needs the banner at this location.
 */
package com.usercentrics.sdk;

public class GeolocationRuleset {
    private final boolean bannerRequiredAtLocation;

    GeolocationRuleset(boolean bannerRequiredAtLocation) {
        this.bannerRequiredAtLocation = bannerRequiredAtLocation;
    }

    public boolean getBannerRequiredAtLocation() {
        return bannerRequiredAtLocation;
    }
}
