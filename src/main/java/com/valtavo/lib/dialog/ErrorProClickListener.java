/*
 * Routes a click to one of three static ErrorProDialog button handlers, chosen by the action code
 * stored at construction. The dialog and the clicked view are passed along.
 */
package com.valtavo.lib.dialog;

import android.view.View;

public final class ErrorProClickListener implements View.OnClickListener {
    public final int action;
    public final ErrorProDialog dialog;

    public ErrorProClickListener(ErrorProDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Values other than 0 and 1 are not rejected; they all go to the third handler.
        switch (action) {
            case 0:
                ErrorProDialog.onFirstButtonClick(this.dialog, v);
                break;
            case 1:
                ErrorProDialog.onSecondButtonClick(this.dialog, v);
                break;
            default:
                ErrorProDialog.onThirdButtonClick(this.dialog, v);
                break;
        }
    }
}
