// Stand-in for Firebase (App Check): DefaultFirebaseAppCheck. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.appcheck.internal;

import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.FirebaseAppCheck;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DefaultFirebaseAppCheck extends FirebaseAppCheck {
    public final Executor i = Executors.newSingleThreadExecutor();
    public final TokenRefreshManager f = new TokenRefreshManager();
    /** App Check listeners. */
    public final List d = new ArrayList();
    /** Token listeners. */
    public final List c = new ArrayList();
    /** The cached token. */
    public AppCheckToken m;
    /** The installed provider; null when none (used by AppStartupTask.then). */
    public com.google.firebase.appcheck.AppCheckProvider l;
    /** The provider request in flight, if any. */
    public com.google.android.gms.tasks.Task n;
    /** Executors for provider work (g) and for completing the result (h). */
    public final Executor g = Executors.newSingleThreadExecutor();
    public final Executor h = Executors.newSingleThreadExecutor();

    /** Whether the cached token is present and not expired. */
    public boolean d() {
        return m instanceof DefaultAppCheckToken && ((DefaultAppCheckToken) m).a() > System.currentTimeMillis();
    }
}
