// Stand-in for the InMobi SDK (not on Maven Central): Pm. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.media;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import java.util.Map;

public class Pm {
    public static void a(Pm pm, AdMetaInfo info) {
    }

    public static void a(Pm pm, String value) {
    }

    public static void a(Pm pm, Map<?, ?> values) {
    }

    public static void a(Pm pm, InMobiAdRequestStatus status) {
    }
}
