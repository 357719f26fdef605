// Stand-in for Firebase (components / inject): Provider. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
