// Stand-in for the Vungle SDK (not on Maven Central): FilePreferences. Only the members that library-internal dispatch code (vpndiagnostics/DispatchRunnable.kt, pixelcopy/) names; they do nothing.
package com.vungle.ads.internal.persistence;

import java.io.File;
import java.util.HashMap;

public class FilePreferences {
    public static void a(File file, HashMap<String, Object> values) {
    }
}
