// Stand-in for Firebase (App Check): DefaultTokenRefresher. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.appcheck.internal;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class DefaultTokenRefresher {
    public final ScheduledExecutorService c = Executors.newSingleThreadScheduledExecutor();
    /** The current back-off delay in seconds, -1 before the first failure. */
    public long e = -1L;
    public ScheduledFuture<?> d;

    /** Cancels the scheduled refresh. */
    public void a() {
        if (d != null) {
            d.cancel(false);
        }
    }

    /** Restarts the refresh schedule; the stand-in has no token service to call, so it only
     *  cancels the pending refresh and resets the back-off. */
    public void b(long delayMillis) {
        a();
        e = -1L;
    }
}
