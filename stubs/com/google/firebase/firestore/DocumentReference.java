// Stand-in for Cloud Firestore: DocumentReference. A document is the JSON file
// <data dir>/<collection>/<document>.json; see FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Reads the document; a missing one gives a snapshot that does not exist. */
    public Task<DocumentSnapshot> get() {
        try {
            return Tasks.forResult(new DocumentSnapshot(id, firestore.read(collection, id)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
