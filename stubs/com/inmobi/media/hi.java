// Stand-in for the InMobi SDK (not on Maven Central): hi. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class hi {
    public static String a(String key, String value) {
        return value;
    }
}
