/*
 * Maps RateUsDialog's buttons to its static handlers by action code. Code 0 goes to onRateClick, 1
 * to onRemindLaterClick, 2 to onDontAskAgainClick, and any other value to onRemindLaterAltClick.
 */
package com.valtavo.lib.dialog;

import android.view.View;

public final class RateUsClickListener implements View.OnClickListener {
    public final int action;
    public final RateUsDialog dialog;

    public RateUsClickListener(RateUsDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                RateUsDialog.onRateClick(this.dialog, v);
                break;
            case 1:
                RateUsDialog.onRemindLaterClick(this.dialog, v);
                break;
            case 2:
                RateUsDialog.onDontAskAgainClick(this.dialog, v);
                break;
            default:
                RateUsDialog.onRemindLaterAltClick(this.dialog, v);
                break;
        }
    }
}
