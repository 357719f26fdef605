package androidx.appcompat.app;

import android.window.OnBackInvokedCallback;

/**
 * The app's back-callback merged lambda: an OnBackInvokedCallback that runs its action when the
 * system back event arrives (app.compat.ApiCompat.registerBackCallback registers it).
 */
public final class c_2 implements OnBackInvokedCallback {
    private final Runnable action;

    public c_2(Runnable action) {
        this.action = action;
    }

    @Override
    public void onBackInvoked() {
        action.run();
    }
}
