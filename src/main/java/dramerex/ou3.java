package dramerex;

import android.view.Window;

/** Window helper for API 29+: no contrast scrim behind the navigation bar. */
public final class ou3 {
    private ou3() {
    }

    public static void f(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
