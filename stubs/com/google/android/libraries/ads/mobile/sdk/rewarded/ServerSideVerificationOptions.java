// Stand-in for the Google Mobile Ads next-gen SDK: ServerSideVerificationOptions.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

public class ServerSideVerificationOptions {
    private final String userId;
    private final String customData;

    public ServerSideVerificationOptions(String userId, String customData) {
        this.userId = userId;
        this.customData = customData;
    }
}
