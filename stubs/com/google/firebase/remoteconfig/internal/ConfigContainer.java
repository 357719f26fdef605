// Stand-in for Firebase Remote Config (internal): ConfigContainer. Only library-internal code (app/task/MultiTaskCallable kinds 7 and 8) uses it; the members it names, under those names.
package com.google.firebase.remoteconfig.internal;

import org.json.JSONObject;

public class ConfigContainer {
    /** The container as JSON. */
    public JSONObject a = new JSONObject();
}
