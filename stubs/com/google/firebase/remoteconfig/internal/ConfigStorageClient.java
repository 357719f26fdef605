// Stand-in for Firebase Remote Config (internal): ConfigStorageClient. Only library-internal code (app/task/MultiTaskCallable kinds 7 and 8) uses it; the members it names, under those names.
package com.google.firebase.remoteconfig.internal;

import android.content.Context;

public class ConfigStorageClient {
    public Context a;
    /** The file name of the stored config. */
    public String b;
}
