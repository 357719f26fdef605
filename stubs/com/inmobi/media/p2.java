// Stand-in for the InMobi SDK (not on Maven Central): p2. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class p2 {
    public static void a(p2 target) {
    }
}
