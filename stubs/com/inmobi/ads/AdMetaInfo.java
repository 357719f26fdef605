// Stand-in for the InMobi SDK (not on Maven Central): AdMetaInfo. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.ads;

public class AdMetaInfo {
}
