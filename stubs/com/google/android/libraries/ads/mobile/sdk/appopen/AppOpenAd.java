// Stand-in for the Google Mobile Ads next-gen SDK: AppOpenAd (loads at once; show runs the shown,
// impression and dismissed callbacks at once).
package com.google.android.libraries.ads.mobile.sdk.appopen;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;

public class AppOpenAd {
    private final String adUnitId;
    private AppOpenAdEventCallback adEventCallback;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(AdRequest adRequest, AdLoadCallback<AppOpenAd> adLoadCallback) {
        adLoadCallback.onAdLoaded(new AppOpenAd(adRequest.getAdUnitId()));
    }

    public void setAdEventCallback(AppOpenAdEventCallback adEventCallback) {
        this.adEventCallback = adEventCallback;
    }

    public void show(Activity activity) {
        AppOpenAdEventCallback callback = adEventCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
