/*
 * Routes a click to one of four static UnofficialDialog button handlers, chosen by the action code
 * stored at construction. The dialog and the clicked view pass through unchanged.
 */
package com.valtavo.lib.dialog;

import android.view.View;

public final class UnofficialClickListener implements View.OnClickListener {
    public final int action;
    public final UnofficialDialog dialog;

    public UnofficialClickListener(UnofficialDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Codes 0 to 2 pick the first three handlers, and anything else picks the fourth.
        switch (action) {
            case 0:
                UnofficialDialog.onFirstButtonClick(this.dialog, v);
                break;
            case 1:
                UnofficialDialog.onSecondButtonClick(this.dialog, v);
                break;
            case 2:
                UnofficialDialog.onThirdButtonClick(this.dialog, v);
                break;
            default:
                UnofficialDialog.onFourthButtonClick(this.dialog, v);
                break;
        }
    }
}
