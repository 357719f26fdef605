/*
 * Each @ContributesAndroidInjector method makes Dagger generate a subcomponent for that fragment
 * type, so the three diagnostics fragments can be injected through dagger.android. The module
 * takes effect because AppComponent lists it.
 */
package com.valtavo.lib.injection;

import com.valtavo.lib.feature.vpndiagnostics.GpsMockFragment;
import com.valtavo.lib.feature.vpndiagnostics.SpeedTestFragment;
import com.valtavo.lib.feature.vpndiagnostics.VpnDiagnosticsFragment;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/** The diagnostics screens (feature/vpndiagnostics); their BaseFragment injects them on attach. */
@Module
public abstract class DiagnosticsModule {
    @ContributesAndroidInjector
    abstract GpsMockFragment gpsMockFragment();

    @ContributesAndroidInjector
    abstract VpnDiagnosticsFragment vpnDiagnosticsFragment();

    @ContributesAndroidInjector
    abstract SpeedTestFragment speedTestFragment();
}
