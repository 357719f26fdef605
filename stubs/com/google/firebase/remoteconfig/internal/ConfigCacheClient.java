// Stand-in for Firebase Remote Config (internal): ConfigCacheClient. Only library-internal code (app/task/MultiTaskCallable kinds 7 and 8) uses it; the members it names, under those names.
package com.google.firebase.remoteconfig.internal;

public class ConfigCacheClient {
    public ConfigStorageClient b;
}
