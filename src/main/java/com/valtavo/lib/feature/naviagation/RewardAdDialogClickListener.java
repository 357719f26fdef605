/*
 * Handles the button press on the rewarded pro-server dialog. If a second rewarded ad is loaded,
 * it may set a fresh verification id, attaches an event callback tied to the dialog and chosen
 * server, counts the reward in preferences, and shows the ad. The dialog is dismissed in every
 * case. RewardEarnedListener marks the reward, and RewardedProServerAdCallback later acts on it.
 */
package com.valtavo.lib.feature.naviagation;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.ServerSideVerificationOptions;
import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.faq.RewardListenerWrapper;
import com.valtavo.lib.util.AdsLogger;
import com.valtavo.lib.util.RandomStringGenerator;

import java.security.SecureRandom;

public final class RewardAdDialogClickListener implements DialogInterface.OnClickListener {
    public final RewardedProServerDialog owner;
    public final Server server;

    public RewardAdDialogClickListener(RewardedProServerDialog dialog, Server server) {
        this.owner = dialog;
        this.server = server;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Server server = this.server;
        RewardedProServerDialog dialog = this.owner;
        NavigationActivity navigationActivity = dialog.activity;
        // With no loaded ad, only the dismiss below runs.
        if (App.rewardedAd2 != null) {
            // Only when getProForPro() is 1 is a new 15-character verification id made and kept in
            // App.rewardVerificationId.
            if (navigationActivity.settingPreferences.getSettings().getProForPro() == 1) {
                SecureRandom secureRandom = RandomStringGenerator.secureRandom;
                // 15 random alphanumeric characters used as the server-side verification user id
                StringBuilder builder = new StringBuilder(15);
                for (int index = 0; index < 15; index++) {
                    builder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
                            .charAt(RandomStringGenerator.secureRandom.nextInt(62)));
                }
                App.rewardVerificationId = builder.toString();
                App.rewardedAd2.setServerSideVerificationOptions(new ServerSideVerificationOptions(App.rewardVerificationId, ""));
            }
            // The event callback carries the dialog and server, so that once the ad finishes the
            // chosen server can be unlocked.
            App.rewardedAd2.setAdEventCallback(AdsLogger.wrapAdEventCallback(navigationActivity.getString(R.string.admob_app_open_unit_id), new RewardedProServerAdCallback(dialog, server)));
            SettingPreferences settingPreferences = navigationActivity.settingPreferences;
            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences readPreferences = settingPreferences.prefs;
            SharedPreferences writePreferences = settingPreferences.prefs;
            // The day counter is read and stored plus one; for example, 3 becomes 4. It is
            // incremented before the ad is shown, whether or not a reward is earned later.
            long rewardsToday = readPreferences.getLong("key_revard_this_day", 0L) + 1L;
            writePreferences.edit().putLong("key_revard_this_day", rewardsToday).apply();
            // Each value goes through its own edit, and apply writes it in the background.
            writePreferences.edit().putLong("key_reward_day_milis", currentTimeMillis).apply();
            RewardedAd rewardedAd = App.rewardedAd2;
            // RewardEarnedListener is handed the dialog so it can flag the reward on that dialog's
            // activity.
            rewardedAd.show(navigationActivity, new RewardListenerWrapper("REWARDED_2", navigationActivity.getString(R.string.admob_app_open_unit_id), new RewardEarnedListener(dialog)));
        }
        dialog.dismiss();
    }
}
