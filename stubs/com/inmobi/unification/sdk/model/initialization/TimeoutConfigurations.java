// Stand-in for the InMobi SDK (not on Maven Central): TimeoutConfigurations. Only the members that library-internal dispatch code (runtime/, pixelcopy/, vpndiagnostics/DispatchRunnable.kt) names; they do nothing.
package com.inmobi.unification.sdk.model.initialization;

import org.json.JSONObject;

public class TimeoutConfigurations {
    public static String a(JSONObject json) {
        return String.valueOf(json);
    }
}
