// Stand-in for g43, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/DispatchRunnable.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import java.util.concurrent.atomic.AtomicReference;

public class g43 {
    public qm1 a;
    public final AtomicReference<String> f = new AtomicReference<>();
    /** Event reporter (used by app/task/MultiTaskCallable kind 1). */
    public final Reporter d = new Reporter();

    public static class Reporter {
        public void b(fl0 event) {
        }
    }
}
