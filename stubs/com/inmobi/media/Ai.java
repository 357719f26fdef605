// Stand-in for the InMobi SDK (not on Maven Central): Ai. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

public class Ai {
}
