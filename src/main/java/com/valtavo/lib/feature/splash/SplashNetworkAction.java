/*
 * Reactive Action that calls NetworkModule.initGoogleServices on the application instance, passing
 * BuildConfig.a through unchanged.
 */
package com.valtavo.lib.feature.splash;

import com.valtavo.lib.App;
import com.valtavo.lib.injection.NetworkModule;

import de.blinkt.openvpn.core.BuildConfig;

import io.reactivex.functions.Action;

public final class SplashNetworkAction implements Action {
    @Override
    public final void run() {
        NetworkModule.initGoogleServices(App.instance, BuildConfig.a);
    }
}
