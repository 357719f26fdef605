// Stand-in for the Vungle SDK (not on Maven Central): k_2. Only the members that library-internal dispatch code (vpndiagnostics/DispatchRunnable.kt, pixelcopy/) names; they do nothing.
package com.vungle.ads.internal.load;

public class k_2 {
    public static void a(l loader, Throwable error) {
    }
}
