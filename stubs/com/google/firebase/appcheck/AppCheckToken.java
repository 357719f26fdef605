// Stand-in for Firebase (App Check): AppCheckToken. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.appcheck;

public abstract class AppCheckToken {
    /** The raw token. */
    public abstract String b();
}
