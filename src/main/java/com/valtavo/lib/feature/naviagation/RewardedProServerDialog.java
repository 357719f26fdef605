package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.view.ProSelectedDialog;

/**
 * The PRO-server dialog of the main screen: besides getting PRO it offers to unlock the chosen
 * server by watching a rewarded ad.
 */
public final class RewardedProServerDialog extends ProSelectedDialog {
    public final NavigationActivity activity;
    public final Server server;

    public RewardedProServerDialog(NavigationActivity activity, Server server) {
        super(activity, server);
        this.activity = activity;
        this.server = server;
        setButton(BUTTON_POSITIVE, activity.getString(R.string.pro_server_watch_ad), new RewardAdDialogClickListener(this, server));
    }
}
