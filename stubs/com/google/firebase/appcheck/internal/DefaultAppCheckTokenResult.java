// Stand-in for Firebase (App Check): DefaultAppCheckTokenResult. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.appcheck.internal;

import com.google.firebase.appcheck.AppCheckToken;

public class DefaultAppCheckTokenResult {
    public final String token;

    public DefaultAppCheckTokenResult(String token) {
        this.token = token;
    }

    /** The error that kept a token from being issued; null with a token. */
    public com.google.firebase.FirebaseException error;

    /** A result with a dummy token and the error (used by AppStartupTask.then). */
    public DefaultAppCheckTokenResult(String token, com.google.firebase.FirebaseException error) {
        this.token = token;
        this.error = error;
    }

    public static DefaultAppCheckTokenResult c(AppCheckToken appCheckToken) {
        return new DefaultAppCheckTokenResult(appCheckToken.b());
    }
}
