// Stand-in for the InMobi SDK (not on Maven Central): InMobiBanner. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.ads;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class InMobiBanner {
    public static void a(InMobiBanner banner, Function0<Unit> action) {
    }
}
