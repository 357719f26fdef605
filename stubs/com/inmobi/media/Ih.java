// Stand-in for the InMobi SDK (not on Maven Central): Ih. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

import kotlin.jvm.internal.Ref;

public class Ih {
    public static void a(Ref.BooleanRef flag, Ih target, int copyResult) {
    }
}
