/*
 * Deferred work posted for NavigationActivity, with kind choosing what runs. Kind 0 runs after a
 * rewarded ad. It unlocks the chosen server if the reward flag was set, opens the dashboard for
 * it, and always clears the flag. Any other kind shows an app-open ad if the activity is still
 * alive, using a NavigationCallback that shows the initial screen when the ad is dismissed and no
 * Bundle was saved. If the activity is finishing or destroyed, that decision is made directly.
 */
package com.valtavo.lib.feature.naviagation;

import android.os.Bundle;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.dashboard.DashboardFragment;

public final class NavigationRunnable implements Runnable {
    public final Object first;
    public final int kind;
    public final Object second;

    public NavigationRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        Object obj = this.second;
        Object obj2 = this.first;
        switch (this.kind) {
            // Kind 0: first is a RewardedProServerAdCallback and second is the chosen Server.
            case 0:
                RewardedProServerAdCallback callback = (RewardedProServerAdCallback) obj2;
                Server server = (Server) obj;
                NavigationActivity navigationActivity = callback.dialog.activity;
                // rewardEarned is set by RewardEarnedListener when the user earns the reward. Only
                // then are the server and unlock stored in App and the dashboard opened.
                if (navigationActivity.rewardEarned) {
                    App.rewardedServerIp = server.getIp();
                    App.rewardUnlocked = true;
                    App.selectedServer = server;
                    String ip = server.getIp();
                    Bundle bundle = new Bundle();
                    // DashboardFragment receives the server's IP under argument_server_ip.
                    bundle.putString("argument_server_ip", ip);
                    DashboardFragment dashboardFragment = new DashboardFragment();
                    dashboardFragment.setArguments(bundle);
                    navigationActivity.replaceFragment(dashboardFragment);
                    navigationActivity.statusText.setText(R.string.status_stop);
                    navigationActivity.applyStatus(navigationActivity.connectedStatus);
                }
                // Cleared in every case, so a later ad that gives no reward cannot reuse an
                // earlier one.
                navigationActivity.rewardEarned = false;
                return;
            default:
                NavigationActivity navigationActivity2 = (NavigationActivity) obj2;
                Bundle bundle2 = (Bundle) obj;
                boolean z = NavigationActivity.staticFlag;
                if (!navigationActivity2.isFinishing() && !navigationActivity2.isDestroyed()) {
                    ((App) navigationActivity2.getApplication()).appOpenManager.showAdIfAvailable(navigationActivity2, new NavigationCallback(2, navigationActivity2, bundle2));
                    return;
                } else {
                    // When the ad cannot be shown, the same null-Bundle check runs at once.
                    if (bundle2 == null) {
                        navigationActivity2.showInitialScreen();
                        return;
                    }
                    return;
                }
        }
    }
}
