// Stand-in for Firebase (Auth): InternalAuthProvider. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.auth.internal;

public interface InternalAuthProvider {
    void c(Object idTokenListener);
}
