/*
 * Stand-in for the Usercentrics consent service: the consents that the user gave on the banner.
 */
package com.usercentrics.sdk;

import java.util.List;

public class UsercentricsConsentUserResponse {
    private final List<UsercentricsServiceConsent> consents;

    UsercentricsConsentUserResponse(List<UsercentricsServiceConsent> consents) {
        this.consents = consents;
    }

    public List<UsercentricsServiceConsent> getConsents() {
        return consents;
    }
}
