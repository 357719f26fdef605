// Stand-in for the InMobi SDK (not on Maven Central): Jj. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class Jj {
    public static void a(Jj target) {
    }
}
