// Stand-in for xv3, an R8-renamed class of an unidentified obfuscated library (repackaged into dramerex); only library-internal code of app/task/DispatchRunnable.kt uses it. Only the members it names; it decodes nothing and does nothing.
package dramerex;

import com.google.common.util.concurrent.SettableFuture;

public class xv3 implements Runnable {
    public xv3(wt0 task, SettableFuture<?> future, int kind, long delayMillis, int attempts) {
    }

    @Override
    public void run() {
    }
}
