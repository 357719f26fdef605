// Stand-in for the InMobi SDK (not on Maven Central): ka. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

import kotlin.jvm.internal.Ref;

public class ka {
    public static void a(Ref.ObjectRef<?> ref) {
    }

    public static void b(Ref.ObjectRef<?> ref) {
    }
}
