// Stand-in for the InMobi SDK (not on Maven Central): im. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class im {
    public static String a(f3 value) {
        return String.valueOf(value);
    }
}
