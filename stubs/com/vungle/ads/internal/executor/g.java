// Stand-in for the Vungle SDK (not on Maven Central): executor.g. Only the member that
// library-internal code of app/task/MultiTaskCallable (default kind) names.
package com.vungle.ads.internal.executor;

import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

public final class g {
    private g() {
    }

    /** Runs the task; if it throws, the fallback's value is returned instead. */
    public static Object a(Callable task, Function0 fallback) {
        try {
            return task.call();
        } catch (Exception e) {
            return fallback.invoke();
        }
    }
}
