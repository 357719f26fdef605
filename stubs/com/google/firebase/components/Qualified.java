// Stand-in for Firebase (components): Qualified. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.components;

public class Qualified<T> {
    public final Class<T> type;

    public Qualified(Class<T> type) {
        this.type = type;
    }
}
