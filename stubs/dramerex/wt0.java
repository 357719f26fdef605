// Stand-in for wt0, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/DispatchRunnable.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class wt0 {
    public final Executor c = Executors.newSingleThreadExecutor();
}
