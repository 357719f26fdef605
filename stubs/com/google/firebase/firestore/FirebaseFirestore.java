// Stand-in for Cloud Firestore: FirebaseFirestore. There is no Firestore backend here: documents
// are read from JSON files, <dir>/<collection>/<document>.json, where <dir> is the system property
// "valtavo.firestore.dir" (when it is unset, no document exists). The "codes" and "keys" collections
// (activation codes, force keys) are licence checks: none of their documents exists here.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** The fields of a document file; null when there is none. */
    Map<String, Object> read(String collection, String document) throws IOException {
        String dir = System.getProperty("valtavo.firestore.dir");
        if (dir == null || collection.equals("codes") || collection.equals("keys")) {
            return null;
        }
        File file = new File(new File(dir, collection), document + ".json");
        if (!file.isFile()) {
            return null;
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
    }
}
