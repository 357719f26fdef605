// Stand-in for the InMobi SDK (not on Maven Central): Bi. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

import kotlin.jvm.functions.Function1;

public class Bi {
    public static void a(Function1<?, ?> function, Ai ai) {
    }
}
