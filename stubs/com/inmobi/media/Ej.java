// Stand-in for the InMobi SDK (not on Maven Central): Ej. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class Ej {
    public static void a(Ej ej) {
    }

    public static void d(Ej ej, String value) {
    }
}
