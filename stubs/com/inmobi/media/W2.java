// Stand-in for the InMobi SDK (not on Maven Central): W2. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class W2 {
    public static void a(W2 target) {
    }
}
