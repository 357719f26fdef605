package com.services;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import runtime.DispatchRunnable;

/**
 * Fetches Firebase Remote Config. The complete listener gets the reserve URL list held under
 * "reserve_urls" ("" when there is none) and a null error; a fetch failure goes to the failure
 * listener. A fetch that has not answered after 10 s is reported to the complete listener as a
 * timeout (DispatchRunnable kind 8).
 */
public class RemoteConfigHelper {

    public interface RemoteConfigHelperCompleteListener {
        void onComplete(String result, Throwable error);
    }

    public interface RemoteConfigHelperFailureListener {
        void onFailure(Throwable error);
    }

    public FirebaseRemoteConfig remoteConfig;
    public RemoteConfigHelperCompleteListener completeListener;
    public RemoteConfigHelperFailureListener failureListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new DispatchRunnable(this, 8);

    public RemoteConfigHelper(RemoteConfigHelperCompleteListener completeListener, RemoteConfigHelperFailureListener failureListener) {
        this.completeListener = completeListener;
        this.failureListener = failureListener;
    }

    public void fetchConfig(Activity activity) {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (Exception e) {
            failureListener.onFailure(e);
            return;
        }
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, 10000L);
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> {
            handler.removeCallbacks(timeout);
            if (task.isSuccessful()) {
                completeListener.onComplete(remoteConfig.getString("reserve_urls"), null);
            } else {
                failureListener.onFailure(task.getException());
            }
        });
    }
}
