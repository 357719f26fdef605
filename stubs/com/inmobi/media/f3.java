// Stand-in for the InMobi SDK (not on Maven Central): f3. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class f3 {
}
