// Stand-in for the InMobi SDK (not on Maven Central): pi. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class pi {
    public static String a(qi value) {
        return String.valueOf(value);
    }
}
