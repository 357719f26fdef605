// Stand-in for the InMobi SDK (not on Maven Central): J3. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class J3 {
    public static void a(s3 s, J3 j) {
    }
}
