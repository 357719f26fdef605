package com.valtavo.lib.feature.settings;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button action chosen by kind. Kind 1 (the always-on VPN explanation) opens the system VPN
 * settings, where always-on VPN is switched on.
 */
public final class VpnSettingsClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public VpnSettingsClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SettingFragment settingFragment = (SettingFragment) target;
        try {
            Intent intent = new Intent("android.net.vpn.SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingFragment.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
