/*
 * Records that the user earned the reward from a rewarded ad by setting rewardEarned on the
 * activity of the RewardedProServerDialog it was given. NavigationRunnable kind 0 reads that flag
 * to decide whether to unlock the chosen server, and then clears it.
 */
package com.valtavo.lib.feature.naviagation;

import com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardItem;
import com.valtavo.lib.App;
import com.valtavo.lib.view.ProSelectedDialog;

public final class RewardEarnedListener implements OnUserEarnedRewardListener, App.OnRewardedAdLoadedCallback {
    /**
     * Stored as the broader ProSelectedDialog type but cast down when the reward arrives.
     */
    public final ProSelectedDialog dialog;

    public RewardEarnedListener(ProSelectedDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The dialog must be a RewardedProServerDialog; any other ProSelectedDialog makes the cast throw.
     */
    @Override // com.google.android.libraries.ads.mobile.sdk.rewarded.OnUserEarnedRewardListener
    public void onUserEarnedReward(RewardItem rewardItem) {
        ((RewardedProServerDialog) this.dialog).activity.rewardEarned = true;
    }
}
