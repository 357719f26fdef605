// Stand-in for Firebase (App Check): TokenRefreshManager. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.appcheck.internal;

public class TokenRefreshManager {
    public final DefaultTokenRefresher a = new DefaultTokenRefresher();
    /** Next refresh time, epoch millis. */
    public long e;
    private boolean autoRefresh;

    /** Whether tokens are refreshed automatically. */
    public boolean a() {
        return autoRefresh;
    }
}
