// Stand-in for k43, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/MultiTaskCallable.java uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import java.util.HashMap;

/** A state composer. */
public class k43 {
    public final Timer g = new Timer();

    /** The composed state of the map; the stand-in composes nothing. */
    public String a_5(HashMap map) {
        return "";
    }

    public static class Timer {
        /** Runs the step under the event id. */
        public void a(fl0 event, Runnable step) {
            step.run();
        }
    }
}
