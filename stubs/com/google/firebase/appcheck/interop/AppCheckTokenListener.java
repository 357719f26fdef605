// Stand-in for Firebase (App Check): AppCheckTokenListener. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.appcheck.interop;

import com.google.firebase.appcheck.internal.DefaultAppCheckTokenResult;

public interface AppCheckTokenListener {
    void a(DefaultAppCheckTokenResult result);
}
