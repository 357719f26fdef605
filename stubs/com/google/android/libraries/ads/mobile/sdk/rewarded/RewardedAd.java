// Stand-in for the Google Mobile Ads next-gen SDK: RewardedAd (loads at once; show runs the shown
// and impression callbacks, grants the reward, then runs the dismissed callback).
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;

public class RewardedAd {
    private final String adUnitId;
    private RewardedAdEventCallback adEventCallback;
    private ServerSideVerificationOptions serverSideVerificationOptions;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(AdRequest adRequest, AdLoadCallback<RewardedAd> adLoadCallback) {
        adLoadCallback.onAdLoaded(new RewardedAd(adRequest.getAdUnitId()));
    }

    public void setAdEventCallback(RewardedAdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.serverSideVerificationOptions = options;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        RewardedAdEventCallback callback = adEventCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (listener != null) {
            listener.onUserEarnedReward(new RewardItem(1, "reward"));
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
