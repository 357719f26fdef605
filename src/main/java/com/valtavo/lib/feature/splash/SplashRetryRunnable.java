/*
 * Posts a settings reload back onto the splash activity held by a SettingsRetryCallback. Running
 * it only calls loadSettings on that callback's activity field. That field must be non-null when
 * the post runs, or a NullPointerException follows.
 */
package com.valtavo.lib.feature.splash;

/**
 * Every kind does the same thing, calling loadSettings on owner.activity. Kind only tells the posts
 * apart.
 */
public final class SplashRetryRunnable implements Runnable {
    public final int kind;
    public final SettingsRetryCallback owner;

    public SplashRetryRunnable(SettingsRetryCallback callback, int i) {
        this.kind = i;
        this.owner = callback;
    }

    @Override
    public final void run() {
        // owner.activity is read when run executes, not when the runnable is built, so each post
        // reloads settings on whatever activity the callback holds at that moment.
        SettingsRetryCallback callback = this.owner;
        switch (this.kind) {
            case 0:
                callback.activity.loadSettings();
                break;
            case 1:
                callback.activity.loadSettings();
                break;
            case 2:
                callback.activity.loadSettings();
                break;
            default:
                callback.activity.loadSettings();
                break;
        }
    }
}
