// Stand-in for Firebase (App Check): AppCheckProvider, the source of App Check tokens; a() asks it
// for a token (a Task of AppCheckToken). Only library-internal code (AppStartupTask.then) uses it.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;

public interface AppCheckProvider {
    // Raw Task: AppStartupTask chains it with TaggedDelegate, a SuccessContinuation<Object, Object>.
    @SuppressWarnings("rawtypes")
    Task a();
}
