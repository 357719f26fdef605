/*
 * Turns view clicks into NavigationActivity actions, with kind choosing which one. The actions
 * are: closing the drawer (optionally putting focus back), popping the fragment back stack,
 * opening the code menu, running the presenter's alternate action, calling performAction, or
 * delegating to the activity's own onClick. Kind 2 and any value without its own case both open
 * the code menu.
 */
package com.valtavo.lib.feature.naviagation;

import android.view.View;

public final class NavigationClickListener implements View.OnClickListener {
    public final NavigationActivity activity;
    public final int kind;

    public NavigationClickListener(NavigationActivity navigationActivity, int i) {
        this.kind = i;
        this.activity = navigationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NavigationActivity navigationActivity = this.activity;
        switch (this.kind) {
            case 0:
                // After the drawer closes, focus goes back to the view that last had it, if one
                // was recorded.
                navigationActivity.drawer.close();
                View view2 = navigationActivity.lastFocusedView;
                if (view2 != null) {
                    view2.requestFocus();
                    return;
                }
                return;
            case 1:
                boolean z = NavigationActivity.staticFlag;
                // Pops the top fragment transaction, returning to the previous fragment.
                navigationActivity.getSupportFragmentManager().popBackStack();
                return;
            case 2:
                navigationActivity.presenter.onCodeMenuSelected();
                return;
            case 3:
                navigationActivity.presenter.onAlternateAction();
                return;
            case 4:
                navigationActivity.drawer.close();
                return;
            case 5:
                boolean z2 = NavigationActivity.staticFlag;
                navigationActivity.performAction();
                return;
            case 6:
                // Passes the clicked view on, so the activity can tell which view was clicked.
                navigationActivity.onClick(view);
                return;
            default:
                navigationActivity.presenter.onCodeMenuSelected();
                return;
        }
    }
}
