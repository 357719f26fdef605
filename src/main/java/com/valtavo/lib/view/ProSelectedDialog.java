/*
 * Builds an alert dialog that names the chosen server. Its negative button opens PaywallActivity,
 * and its neutral button only closes the dialog.
 */
package com.valtavo.lib.view;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.valtavo.lib.R;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.feature.paywall.PaywallActivity;

/**
 * Shown when a free user picks a PRO server: the server needs PRO, which the dialog offers.
 */
public class ProSelectedDialog extends AlertDialog {

    public ProSelectedDialog(Context context, Server server) {
        super(context);
        setTitle(R.string.pro_server_title);
        setMessage(context.getString(R.string.pro_server_message, server.getName()));
        // The purchase action sits on the negative button. AlertDialog also closes the dialog
        // after either button's handler runs.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.pro_server_get_pro),
                (dialog, which) -> context.startActivity(new Intent(context, PaywallActivity.class)));
        setButton(BUTTON_NEUTRAL, context.getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());
    }
}
