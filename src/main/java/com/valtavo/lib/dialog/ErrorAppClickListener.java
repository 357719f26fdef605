/*
 * Routes a view click to one of four static ErrorAppDialog button handlers, chosen by the action
 * code stored at construction. The dialog and the clicked view are passed through unchanged, so
 * each handler receives the instance the listener was built for.
 */
package com.valtavo.lib.dialog;

import android.view.View;

public final class ErrorAppClickListener implements View.OnClickListener {
    public final int action;
    public final ErrorAppDialog dialog;

    public ErrorAppClickListener(ErrorAppDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Codes 0 to 2 map to the first three handlers, and any other value reaches the fourth.
        switch (action) {
            case 0:
                ErrorAppDialog.onFirstButtonClick(this.dialog, v);
                break;
            case 1:
                ErrorAppDialog.onSecondButtonClick(this.dialog, v);
                break;
            case 2:
                ErrorAppDialog.onThirdButtonClick(this.dialog, v);
                break;
            default:
                ErrorAppDialog.onFourthButtonClick(this.dialog, v);
                break;
        }
    }
}
