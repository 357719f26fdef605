// Stand-in for the Vungle SDK (not on Maven Central): j. Only the members that library-internal dispatch code (vpndiagnostics/DispatchRunnable.kt, pixelcopy/) names; they do nothing.
package com.vungle.ads.internal.util;

import android.graphics.Bitmap;
import kotlin.jvm.functions.Function1;

public class j {
    public static void a(Function1<?, ?> callback, Bitmap bitmap, int copyResult) {
    }
}
