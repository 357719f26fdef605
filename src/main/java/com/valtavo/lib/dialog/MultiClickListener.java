/*
 * Carries a fragment plus two untyped arguments and, by action code, hands them to one of three
 * handlers. Code 0 goes to the disconnect confirmation on EmergencyModeConnectedDialog, 1 to the
 * emergency-info toggle on UnableToConnectServiceDialog, and any other value to plan selection on
 * ProManageFragment.
 */
package com.valtavo.lib.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtavo.lib.feature.paywall.PaywallPlan;
import com.valtavo.lib.feature.paywall.ProManageFragment;

public final class MultiClickListener implements View.OnClickListener {
    public final int action;
    public final Fragment target;
    /**
     * Kept as Object so one listener type can carry two TextViews, a View and an ImageView, or two
     * PaywallPlan values. The casts in onClick must match the action code, or they throw
     * ClassCastException.
     */
    public final Object firstArg;
    public final Object secondArg;

    public MultiClickListener(Fragment target, Object firstArg, Object secondArg, int action) {
        this.action = action;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                EmergencyModeConnectedDialog.onConfirmDisconnectClick((EmergencyModeConnectedDialog) this.target, (TextView) this.firstArg, (TextView) this.secondArg, v);
                break;
            case 1:
                UnableToConnectServiceDialog.onEmergencyInfoToggle((UnableToConnectServiceDialog) this.target, (View) this.firstArg, (ImageView) this.secondArg, v);
                break;
            default:
                ((ProManageFragment) this.target).selectPlan((PaywallPlan) this.firstArg, (PaywallPlan) this.secondArg);
                break;
        }
    }
}
