// Stand-in for the InMobi SDK (not on Maven Central): e5. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class e5 {
    public static void a(e5 target) {
    }
}
