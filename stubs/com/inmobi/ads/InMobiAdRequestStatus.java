// Stand-in for the InMobi SDK (not on Maven Central): InMobiAdRequestStatus. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
