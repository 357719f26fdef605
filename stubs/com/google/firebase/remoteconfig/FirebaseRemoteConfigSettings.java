// Stand-in for Firebase Remote Config: FirebaseRemoteConfigSettings. Only library-internal code (app/task/MultiTaskCallable kinds 7 and 8) uses it; the members it names, under those names.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    /** Minimum fetch interval, seconds. */
    public long a;
}
