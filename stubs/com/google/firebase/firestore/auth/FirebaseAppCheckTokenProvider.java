// Stand-in for Firebase (Firestore): FirebaseAppCheckTokenProvider. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.firestore.auth;

import com.google.firebase.appcheck.interop.AppCheckTokenListener;
import com.google.firebase.appcheck.interop.InteropAppCheckTokenProvider;

public class FirebaseAppCheckTokenProvider {
    public InteropAppCheckTokenProvider b;
    /** The listener it registers on the provider. */
    public final AppCheckTokenListener d = result -> { };
}
