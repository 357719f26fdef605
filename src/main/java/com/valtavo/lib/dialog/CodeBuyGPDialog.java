/*
 * A small menu with two ways to PRO. One button opens PaywallActivity from the calling activity.
 * The other hands over to the listener, which opens code entry. Both buttons close this dialog
 * first.
 */
package com.valtavo.lib.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;

import com.valtavo.lib.R;
import com.valtavo.lib.feature.paywall.PaywallActivity;

/**
 * The code menu: buy PRO through Google Play, or enter a code already bought.
 */
public class CodeBuyGPDialog extends AppCompatDialog {

    public interface CodeBuyListener {
        void openCodeActivation();
    }

    /**
     * Kept so the paywall is started from the calling activity.
     */
    private final Activity activity;
    private final CodeBuyListener listener;

    public CodeBuyGPDialog(Activity activity, CodeBuyListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_code_buy);
        findViewById(R.id.code_buy_google_play).setOnClickListener(v -> {
            // Dismissed before the paywall starts, so the menu is gone when the user comes back.
            dismiss();
            activity.startActivity(new Intent(activity, PaywallActivity.class));
        });
        findViewById(R.id.code_buy_have_code).setOnClickListener(v -> {
            dismiss();
            listener.openCodeActivation();
        });
    }
}
