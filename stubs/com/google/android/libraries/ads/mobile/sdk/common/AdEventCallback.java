// Stand-in for the Google Mobile Ads next-gen SDK: AdEventCallback.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface AdEventCallback {
    default void onAdImpression() {
    }

    default void onAdClicked() {
    }
}
