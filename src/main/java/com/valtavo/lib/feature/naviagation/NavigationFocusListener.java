/*
 * Reacts to focus changes for NavigationActivity, with kind choosing the behaviour. Kind 0 and
 * kind 1 work as a pair through the shared flag pendingFocusClick: kind 0 sets it, and a kind 1
 * view clicks focusClickTarget if it gains focus while the flag is set. Any other kind opens the
 * drawer when its view gains focus.
 */
package com.valtavo.lib.feature.naviagation;

import android.os.Handler;
import android.view.View;

public final class NavigationFocusListener implements View.OnFocusChangeListener {
    public final NavigationActivity activity;
    public final int kind;

    public NavigationFocusListener(NavigationActivity navigationActivity, int i) {
        this.kind = i;
        this.activity = navigationActivity;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        NavigationActivity navigationActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Kind 0: gaining focus arms pendingFocusClick. On either focus change a
                // FocusClickExpiry of kind 5 is posted 2000 ms later.
                if (z) {
                    navigationActivity.pendingFocusClick = true;
                } else {
                    boolean z2 = NavigationActivity.staticFlag;
                }
                // new Handler() binds to the calling thread's Looper. Focus callbacks arrive on
                // the UI thread, so the expiry runs there.
                new Handler().postDelayed(new FocusClickExpiry(navigationActivity, 5), 2000L);
                return;
            case 1:
                if (z) {
                    // The flag is cleared after the click, so one focus change on a kind 0 view
                    // yields at most one simulated click.
                    if (navigationActivity.pendingFocusClick) {
                        navigationActivity.focusClickTarget.callOnClick();
                        navigationActivity.pendingFocusClick = false;
                    }
                } else {
                    boolean z3 = NavigationActivity.staticFlag;
                }
                return;
            default:
                if (z) {
                    // Losing focus does nothing; only gaining it opens the drawer.
                    navigationActivity.drawer.open();
                    return;
                } else {
                    boolean z4 = NavigationActivity.staticFlag;
                    return;
                }
        }
    }
}
