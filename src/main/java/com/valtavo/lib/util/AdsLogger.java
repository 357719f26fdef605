/*
 * Wraps a rewarded-ad event callback. For each of the five events it overrides, the wrapper writes
 * one debug line tagged AdsLogger with the ad unit id and the event, then forwards the same call.
 * The log comes first, so it appears even if the wrapped callback throws. With ad unit U, a
 * dismissal logs "U: dismissed".
 */
package com.valtavo.lib.util;

import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;

/**
 * Logs the events of full-screen ads under their ad unit id and passes them on.
 */
public final class AdsLogger {
    private static final String TAG = "AdsLogger";

    private AdsLogger() {
    }

    /**
     * Give the ad the returned callback in place of the original. callback must not be null, or
     * the first event fails right after its log line.
     */
    public static RewardedAdEventCallback wrapAdEventCallback(String adUnitId, RewardedAdEventCallback callback) {
        return new LoggingRewardedCallback(adUnitId, callback);
    }

    private static final class LoggingRewardedCallback implements RewardedAdEventCallback {
        private final String adUnitId;
        private final RewardedAdEventCallback callback;

        LoggingRewardedCallback(String adUnitId, RewardedAdEventCallback callback) {
            this.adUnitId = adUnitId;
            this.callback = callback;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Log.d(TAG, adUnitId + ": showed");
            callback.onAdShowedFullScreenContent();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d(TAG, adUnitId + ": dismissed");
            callback.onAdDismissedFullScreenContent();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
            // Only the fact of the failure is logged; the error object is passed on unchanged.
            Log.d(TAG, adUnitId + ": failed to show");
            callback.onAdFailedToShowFullScreenContent(error);
        }

        @Override
        public void onAdImpression() {
            Log.d(TAG, adUnitId + ": impression");
            callback.onAdImpression();
        }

        @Override
        public void onAdClicked() {
            Log.d(TAG, adUnitId + ": clicked");
            callback.onAdClicked();
        }
    }
}
