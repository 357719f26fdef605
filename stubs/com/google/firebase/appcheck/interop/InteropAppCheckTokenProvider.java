// Stand-in for Firebase (App Check): InteropAppCheckTokenProvider. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.appcheck.interop;

public interface InteropAppCheckTokenProvider {
    void a(AppCheckTokenListener listener);
}
