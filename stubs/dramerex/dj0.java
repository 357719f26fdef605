// Stand-in for dj0, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import java.util.HashSet;
import java.util.Map;

/** An engine configuration. */
public class dj0 {
    public final Providers b = new Providers();

    /** Adds its own values to the map; the stand-in has none. */
    public void a(Map map) {
    }

    public static class Providers {
        /** The signal providers (a Set of bi3). */
        public Object a = new HashSet<bi3>();
    }
}
