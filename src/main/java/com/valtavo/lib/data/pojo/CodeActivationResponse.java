package com.valtavo.lib.data.pojo;

/** Answer to a code activation: the app id the code unlocks and how long it stays active. */
public class CodeActivationResponse {
    private String appId;
    private long activeSeconds;

    public String getAppId() {
        return appId;
    }

    public long getActiveSeconds() {
        return activeSeconds;
    }
}
