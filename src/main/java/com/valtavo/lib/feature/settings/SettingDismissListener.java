/*
 * Handles dialog dismissal, and index decides what type the target must be. Index 0 casts it to
 * SettingFragment and reports that the dialog closed. Any other index passes the target and dialog
 * to w.a. A target that does not match its index fails the cast with ClassCastException.
 */
package com.valtavo.lib.feature.settings;

import android.content.DialogInterface;

import com.vungle.ads.internal.presenter.w;

public final class SettingDismissListener implements DialogInterface.OnDismissListener {
    public final int index;
    public final Object target;

    public SettingDismissListener(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.index) {
            case 0:
                ((SettingFragment) this.target).onAlwaysOnDialogDismissed();
                return;
            default:
                w.a((w) this.target, dialogInterface);
                return;
        }
    }
}
