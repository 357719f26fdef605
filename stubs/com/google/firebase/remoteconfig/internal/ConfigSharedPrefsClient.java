// Stand-in for Firebase Remote Config (internal): ConfigSharedPrefsClient. Only library-internal code (app/task/MultiTaskCallable kinds 7 and 8) uses it; the members it names, under those names.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

public class ConfigSharedPrefsClient {
    /** The settings store. */
    public SharedPreferences a;
    /** Lock for the fetch settings. */
    public final Object b = new Object();
}
