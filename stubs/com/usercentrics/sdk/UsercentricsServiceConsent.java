/*
 * Stand-in for the Usercentrics consent service: the user's answer for one service.
 */
package com.usercentrics.sdk;

public class UsercentricsServiceConsent {
    private final String templateId;
    private final boolean status;

    UsercentricsServiceConsent(String templateId, boolean status) {
        this.templateId = templateId;
        this.status = status;
    }

    public String getTemplateId() {
        return templateId;
    }

    public boolean getStatus() {
        return status;
    }
}
