// Stand-in for the Vungle SDK (not on Maven Central): BidTokenCallback. Only the members that library-internal dispatch code (vpndiagnostics/DispatchRunnable.kt, pixelcopy/) names; they do nothing.
package com.vungle.ads;

public interface BidTokenCallback {
}
