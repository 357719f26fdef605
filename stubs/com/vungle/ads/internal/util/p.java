// Stand-in for the Vungle SDK (not on Maven Central): p. Only the members that library-internal dispatch code (vpndiagnostics/DispatchRunnable.kt, pixelcopy/) names; they do nothing.
package com.vungle.ads.internal.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class p {
    public static void a(String value, Function1<? super Boolean, Unit> callback) {
    }
}
