package com.valtavo.lib.feature.naviagation;

import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;
import com.valtavo.lib.data.pojo.Server;

/**
 * Events of the rewarded ad shown from RewardedProServerDialog: once the ad is closed, the server
 * is opened if the reward was earned (NavigationRunnable kind 0).
 */
public final class RewardedProServerAdCallback implements RewardedAdEventCallback {
    public final RewardedProServerDialog dialog;
    public final Server server;

    public RewardedProServerAdCallback(RewardedProServerDialog dialog, Server server) {
        this.dialog = dialog;
        this.server = server;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        new Handler(Looper.getMainLooper()).post(new NavigationRunnable(0, this, server));
    }
}
