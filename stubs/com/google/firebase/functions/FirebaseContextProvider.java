// Stand-in for Firebase (Functions): FirebaseContextProvider. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.appcheck.interop.InteropAppCheckTokenProvider;
import java.util.concurrent.atomic.AtomicReference;

public class FirebaseContextProvider {
    public final AtomicReference<InteropAppCheckTokenProvider> d = new AtomicReference<>();

    public Task<Object> getContext() {
        return Tasks.forResult(null);
    }
}
