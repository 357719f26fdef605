// Stand-in for Firebase (Functions): FirebaseFunctions. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.functions;

public class FirebaseFunctions {
    public final FirebaseContextProvider d = new FirebaseContextProvider();
}
