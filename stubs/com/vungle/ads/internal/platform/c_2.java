// Stand-in for the Vungle SDK (not on Maven Central): c_2. Only the members that library-internal dispatch code (vpndiagnostics/DispatchRunnable.kt, pixelcopy/) names; they do nothing.
package com.vungle.ads.internal.platform;

import androidx.core.util.Consumer;

public class c_2 {
    public static void a(c_2 target, Consumer<?> consumer) {
    }
}
