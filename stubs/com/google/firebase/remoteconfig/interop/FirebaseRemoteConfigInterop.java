// Stand-in for Firebase (Remote Config): FirebaseRemoteConfigInterop. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.remoteconfig.interop;

public interface FirebaseRemoteConfigInterop {
    void a(Object subscriber);
}
