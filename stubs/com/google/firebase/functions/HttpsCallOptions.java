// Stand-in for Firebase (Functions): HttpsCallOptions. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.functions;

public class HttpsCallOptions {
}
