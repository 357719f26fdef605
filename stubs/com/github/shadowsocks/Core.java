// Stand-in for shadowsocks-android (com.github.shadowsocks, a vendored module not served here): Core. It takes a profile config, refuses an empty one, and reports Connecting, then Connected on the next main-loop turn, and Stopped on stop. No tunnel is made.
package com.github.shadowsocks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.bg.BaseService;

public class Core {
    public interface StateListener {
        void stateChanged(BaseService.State state, String profileName, String msg);
    }

    private static StateListener listener;
    private static String running;

    public static void setStateListener(StateListener stateListener) {
        listener = stateListener;
    }

    public static void startService(Context context, String profileName, String config) {
        if (config == null || config.trim().isEmpty()) {
            throw new IllegalArgumentException("empty profile config");
        }
        running = profileName;
        report(BaseService.State.Connecting, profileName);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (profileName.equals(running)) {
                report(BaseService.State.Connected, profileName);
            }
        });
    }

    public static void stopService(Context context) {
        String name = running;
        running = null;
        report(BaseService.State.Stopped, name);
    }

    private static void report(BaseService.State state, String profileName) {
        StateListener l = listener;
        if (l != null) {
            l.stateChanged(state, profileName, null);
        }
    }
}
