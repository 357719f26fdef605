// Stand-in for Firebase (App Check): a_2. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.appcheck.internal;

import com.google.firebase.appcheck.AppCheckToken;

public class a_2 implements Runnable {
    private final DefaultFirebaseAppCheck appCheck;
    private final AppCheckToken token;
    private final int kind;

    public a_2(DefaultFirebaseAppCheck appCheck, AppCheckToken token, int kind) {
        this.appCheck = appCheck;
        this.token = token;
        this.kind = kind;
    }

    /** Stores the token on the App Check instance. */
    @Override
    public void run() {
        appCheck.m = token;
    }
}
