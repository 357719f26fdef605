// Stand-in for Firebase (Functions): a_2. Only the members that library-internal code in app/task/TaggedDelegate.kt names, under the names it uses; plain fields, no backend.
package com.google.firebase.functions;

import com.google.firebase.appcheck.internal.DefaultAppCheckTokenResult;
import com.google.firebase.appcheck.interop.AppCheckTokenListener;

public class a_2 implements AppCheckTokenListener {
    @Override
    public void a(DefaultAppCheckTokenResult result) {
    }
}
