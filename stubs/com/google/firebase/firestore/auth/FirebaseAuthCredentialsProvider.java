// Stand-in for Firebase (Firestore): FirebaseAuthCredentialsProvider. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.firestore.auth;

import com.google.firebase.auth.internal.InternalAuthProvider;

public class FirebaseAuthCredentialsProvider {
    public InternalAuthProvider b;
    /** The ID-token listener it registers on the auth provider. */
    public final Object a = new Object();
    private int tokenCounter;

    /** Notes a credential change. */
    public synchronized void c() {
        tokenCounter++;
    }
}
