/*
 * Kotlin Function0 whose kind picks one of two jobs. Kind 0 runs checkActivation with a fixed code
 * and returns null. Any other kind returns the stored activation key. When no key is stored, it
 * instead starts a remote config fetch with the activity as listener and returns null.
 */
package com.valtavo.lib.feature.splash;

import kotlin.jvm.functions.Function0;

public final class SplashStringFunction implements Function0 {
    public final int kind;
    public final SplashActivity activity;

    public SplashStringFunction(SplashActivity splashActivity, int i) {
        this.kind = i;
        this.activity = splashActivity;
    }

    @Override
    public final Object invoke() {
        SplashActivity splashActivity = this.activity;
        String str = null;
        switch (this.kind) {
            case 0:
                splashActivity.checkActivation(4405);
                return null;
            default:
                // getActivationKey must not return null here, since isEmpty is called on its
                // result.
                String activationKey = splashActivity.repository.getActivationKey();
                if (!activationKey.isEmpty()) {
                    str = activationKey;
                } else {
                    splashActivity.remoteConfigHelper.fetchConfig(splashActivity);
                }
                return activationKey.isEmpty() ? str : str;
        }
    }
}
