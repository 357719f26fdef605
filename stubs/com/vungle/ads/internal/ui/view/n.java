// Stand-in for the Vungle SDK (not on Maven Central): n. Only the members that library-internal dispatch code (vpndiagnostics/DispatchRunnable.kt, pixelcopy/) names; they do nothing.
package com.vungle.ads.internal.ui.view;

public class n {
}
