// Stand-in for Firebase (App Check): DefaultAppCheckToken. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.appcheck.internal;

import com.google.firebase.appcheck.AppCheckToken;

public class DefaultAppCheckToken extends AppCheckToken {
    private final String token;
    /** Received at, epoch millis. */
    public long b;
    /** Lifetime in millis. */
    public long c;

    public DefaultAppCheckToken(String token, long receivedAtMillis, long expiresInMillis) {
        this.token = token;
        this.b = receivedAtMillis;
        this.c = expiresInMillis;
    }

    /** A token read from its raw form; the stand-in takes it as received now, with no lifetime. */
    public static DefaultAppCheckToken c(String rawToken) {
        return new DefaultAppCheckToken(rawToken, System.currentTimeMillis(), 0L);
    }

    @Override
    public String b() {
        return token;
    }

    /** Expiry time, epoch millis. */
    public long a() {
        return b + c;
    }
}
