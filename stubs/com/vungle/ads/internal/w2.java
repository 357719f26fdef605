// Stand-in for the Vungle SDK (not on Maven Central): w2. Only the members that library-internal dispatch code (vpndiagnostics/DispatchRunnable.kt, pixelcopy/) names; they do nothing.
package com.vungle.ads.internal;

import com.vungle.ads.BidTokenCallback;
import kotlin.Lazy;

public class w2 {
    public static void a(BidTokenCallback callback, Lazy<?> encoder) {
    }
}
