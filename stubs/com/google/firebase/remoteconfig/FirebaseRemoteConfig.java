// Stand-in for Firebase Remote Config: FirebaseRemoteConfig. The Remote Config backend is a file:
// fetchAndActivate reads the string values of <dir>/remote_config.json, where <dir> is the system
// property "valtavo.firestore.dir" (the stand-in data folder). "LOCAL" in a value becomes the host and
// port of the system property "valtavo.api.url" (the backend stand-in). A missing file or key reads
// as "", like the real API without defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private Map<String, String> values = new HashMap<>();
    /** The fetch-settings store (used by library-internal code, MultiTaskCallable kind 7). */
    public com.google.firebase.remoteconfig.internal.ConfigSharedPrefsClient g;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Fetches and activates the values; the result says whether they changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        String dir = System.getProperty("valtavo.firestore.dir");
        File file = dir == null ? null : new File(dir, "remote_config.json");
        Map<String, String> fetched = new HashMap<>();
        if (file != null && file.isFile()) {
            try {
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                String api = System.getProperty("valtavo.api.url");
                if (api != null) {
                    json = json.replace("LOCAL", URI.create(api).getAuthority());
                }
                fetched = new Gson().fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
            } catch (IOException | RuntimeException e) {
                return Tasks.forException(e);
            }
        }
        boolean changed = !fetched.equals(values);
        values = fetched;
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
