/*
 * Wraps an OnUserEarnedRewardListener: each earned reward is logged with the ad's tag, unit id,
 * amount and type, then passed unchanged to the wrapped listener.
 */
package com.valtavo.lib.feature.faq;

import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;

/**
 * Logs an earned reward under the ad's tag and unit id and passes it on.
 */
public final class RewardListenerWrapper implements OnUserEarnedRewardListener {
    private final String tag;
    private final String adUnitId;
    private final OnUserEarnedRewardListener listener;

    public RewardListenerWrapper(String tag, String adUnitId, OnUserEarnedRewardListener listener) {
        this.tag = tag;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        Log.d("AdsLogger", tag + " " + adUnitId + ": reward " + rewardItem.getAmount() + " " + rewardItem.getType());
        // Delegation comes after the log line, so the wrapped listener must be non-null or the
        // reward stops here after being logged.
        listener.onUserEarnedReward(rewardItem);
    }
}
