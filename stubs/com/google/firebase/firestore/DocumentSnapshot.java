// Stand-in for Cloud Firestore: DocumentSnapshot, one document as read from the local data files.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** The fields of the document; null when it does not exist. */
    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return get(FieldPath.of(field.split("\\.")));
    }

    /** The value at the path; null when the document or a field on the path is missing. */
    public Object get(FieldPath fieldPath) {
        Object value = data;
        for (String segment : fieldPath.segments) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return value;
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }
}
