// Stand-in for Firebase (Remote Config): RemoteConfigRegistrar. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.remoteconfig;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;

public class RemoteConfigRegistrar {
    /** Builds the component for the qualified type; the stand-in has none to give. */
    public static Object a(Qualified<?> qualified, ComponentContainer container) {
        return null;
    }
}
