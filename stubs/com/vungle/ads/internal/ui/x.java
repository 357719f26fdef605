// Stand-in for the Vungle SDK (not on Maven Central): x. Only the members that library-internal dispatch code (vpndiagnostics/DispatchRunnable.kt, pixelcopy/) names; they do nothing.
package com.vungle.ads.internal.ui;

import com.vungle.ads.internal.ui.view.n;

public class x {
    public static void a(n view, String script) {
    }
}
