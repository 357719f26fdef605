package com.valtavo.lib.feature.splash;

/**
 * Every kind does the same thing, calling loadSettings on owner.a. Kind only tells the posts
 * apart.
 */
public final class SplashRetryRunnable implements Runnable {
    public final int kind;
    public final SplashActivity$3 owner;

    public SplashRetryRunnable(SplashActivity$3 splashActivity$3, int i) {
        this.kind = i;
        this.owner = splashActivity$3;
    }

    @Override
    public final void run() {
        int i = this.kind;
        SplashActivity$3 splashActivity$3 = this.owner;
        switch (i) {
            case 0:
                int i2 = SplashActivity.initMarker;
                splashActivity$3.a.loadSettings();
                break;
            case 1:
                int i3 = SplashActivity.initMarker;
                splashActivity$3.a.loadSettings();
                break;
            case 2:
                int i4 = SplashActivity.initMarker;
                splashActivity$3.a.loadSettings();
                break;
            default:
                int i5 = SplashActivity.initMarker;
                splashActivity$3.a.loadSettings();
                break;
        }
    }
}
