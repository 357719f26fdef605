package com.valtavo.lib.feature.naviagation;

/**
 * Delayed step of the main screen. Kind 5: the click armed by a focus change expires.
 */
public final class FocusClickExpiry implements Runnable {
    public final NavigationActivity activity;
    public final int kind;

    public FocusClickExpiry(NavigationActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.pendingFocusClick = false;
    }
}
