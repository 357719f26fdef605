// Stand-in for Firebase (Crashlytics): CrashlyticsRemoteConfigListener. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.crashlytics.internal;

public class CrashlyticsRemoteConfigListener {
}
