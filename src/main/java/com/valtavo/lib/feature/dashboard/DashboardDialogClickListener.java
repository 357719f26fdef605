/*
 * Dismisses the dialog on any button; the kind is stored, but the click ignores it and the pressed
 * button.
 */
package com.valtavo.lib.feature.dashboard;

import android.content.DialogInterface;

/**
 * Dialog button that closes the dialog.
 */
public final class DashboardDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DashboardDialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
