// Stand-in for Firebase (common): c_2, an R8-merged continuation class of the Firebase SDK; only
// library-internal code (AppStartupTask.then, App Check) creates it. Kind 4 turns the finished
// provider task into a token result.
package com.google.firebase;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.internal.DefaultAppCheckTokenResult;

public final class c_2 implements Continuation<Object, Task<Object>> {
    private final Object target;
    private final int kind;

    public c_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Task<Object> then(Task<Object> task) {
        if (task.isSuccessful()) {
            return Tasks.forResult(DefaultAppCheckTokenResult.c((AppCheckToken) task.getResult()));
        }
        return Tasks.forResult(new DefaultAppCheckTokenResult("", new FirebaseException(String.valueOf(task.getException()))));
    }
}
