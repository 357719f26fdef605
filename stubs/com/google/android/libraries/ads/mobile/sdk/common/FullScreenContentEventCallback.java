// Stand-in for the Google Mobile Ads next-gen SDK: FullScreenContentEventCallback.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface FullScreenContentEventCallback extends AdEventCallback {
    default void onAdShowedFullScreenContent() {
    }

    default void onAdDismissedFullScreenContent() {
    }

    default void onAdFailedToShowFullScreenContent(FullScreenContentError fullScreenContentError) {
    }
}
