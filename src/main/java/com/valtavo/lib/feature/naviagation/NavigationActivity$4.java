package com.valtavo.lib.feature.naviagation;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.view.ProSelectedDialog;

/**
 * The PRO-server dialog of the main screen: besides getting PRO it offers to unlock the chosen
 * server by watching a rewarded ad. The name is the one its users refer to; it must not hold
 * anonymous classes (their names would collide with NavigationActivity$4$1).
 */
public final class NavigationActivity$4 extends ProSelectedDialog {
    public final NavigationActivity f;
    public final Server server;

    public NavigationActivity$4(NavigationActivity activity, Server server) {
        super(activity, server);
        this.f = activity;
        this.server = server;
        setButton(BUTTON_POSITIVE, activity.getString(R.string.pro_server_watch_ad), new RewardAdDialogClickListener(this, server));
    }
}
