/*
 * Registers the splash activity and settings fragment for dagger.android injection, and builds the
 * settings presenter by hand from the repository and SettingPreferences singletons.
 */
package com.valtavo.lib.injection;

import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.settings.SettingFragment;
import com.valtavo.lib.feature.settings.SettingPresenter;
import com.valtavo.lib.feature.settings.SettingPresenterImpl;
import com.valtavo.lib.feature.splash.SplashActivity;

import dagger.Module;
import dagger.Provides;
import dagger.android.ContributesAndroidInjector;

/** The splash and settings screens. */
@Module
public abstract class SplashSettingsModule {

    @ContributesAndroidInjector
    abstract SplashActivity contributeSplashActivity();

    @ContributesAndroidInjector
    abstract SettingFragment contributeSettingFragment();

    /**
     * No scope, so each injection of SettingPresenter gets a fresh SettingPresenterImpl that
     * shares the same singletons.
     */
    @Provides
    static SettingPresenter provideSettingPresenter(Repository repository, SettingPreferences settingPreferences) {
        return new SettingPresenterImpl(repository, settingPreferences);
    }
}
