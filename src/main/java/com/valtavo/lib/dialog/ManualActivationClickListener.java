/*
 * Routes a click to one of four static ManualActivationDialog button handlers, chosen by the
 * action code stored at construction. The dialog and clicked view are handed to the handler
 * unchanged.
 */
package com.valtavo.lib.dialog;

import android.view.View;

public final class ManualActivationClickListener implements View.OnClickListener {
    public final int action;
    public final ManualActivationDialog dialog;

    public ManualActivationClickListener(ManualActivationDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Codes 0, 1 and 2 select the first three handlers, and any other value falls to the
        // fourth.
        switch (action) {
            case 0:
                ManualActivationDialog.onFirstButtonClick(this.dialog, v);
                break;
            case 1:
                ManualActivationDialog.onSecondButtonClick(this.dialog, v);
                break;
            case 2:
                ManualActivationDialog.onThirdButtonClick(this.dialog, v);
                break;
            default:
                ManualActivationDialog.onFourthButtonClick(this.dialog, v);
                break;
        }
    }
}
