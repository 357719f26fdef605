// Stand-in for the Vungle SDK (not on Maven Central): b. Only the members that library-internal dispatch code (vpndiagnostics/DispatchRunnable.kt, pixelcopy/) names; they do nothing.
package com.vungle.ads.internal.session;

import java.io.File;

public class b {
    public static void a(File file, String value) {
    }
}
