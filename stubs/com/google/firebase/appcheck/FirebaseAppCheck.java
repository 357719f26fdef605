// Stand-in for Firebase (App Check): FirebaseAppCheck. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.appcheck;

public abstract class FirebaseAppCheck {
    public interface AppCheckListener {
        void a();
    }
}
