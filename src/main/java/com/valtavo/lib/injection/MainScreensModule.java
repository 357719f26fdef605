/*
 * Registers the navigation activity and the dashboard and FAQ fragments for dagger.android
 * injection, and supplies their presenters. The navigation presenter comes from binding its
 * implementation. The dashboard presenter is built from the singleton preferences and repository.
 */
package com.valtavo.lib.injection;

import com.valtavo.lib.Preferences;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.dashboard.DashboardPresenter;
import com.valtavo.lib.feature.dashboard.DashboardPresenterImpl;
import com.valtavo.lib.feature.faq.FaqFragment;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.feature.naviagation.NavigationPresenter;
import com.valtavo.lib.feature.naviagation.NavigationPresenterImpl;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.android.ContributesAndroidInjector;

/** The main screen, the dashboard with the presenters, and the FAQ. */
@Module
public abstract class MainScreensModule {

    @ContributesAndroidInjector
    abstract NavigationActivity contributeNavigationActivity();

    @ContributesAndroidInjector
    abstract DashboardFragment contributeDashboardFragment();

    @ContributesAndroidInjector
    abstract FaqFragment contributeFaqFragment();

    /**
     * Requests for NavigationPresenter get NavigationPresenterImpl, which Dagger must itself be
     * able to construct.
     */
    @Binds
    abstract NavigationPresenter bindNavigationPresenter(NavigationPresenterImpl presenter);

    /**
     * Unscoped, so each injection builds a new DashboardPresenterImpl over the same shared stores
     * and repository.
     */
    @Provides
    static DashboardPresenter provideDashboardPresenter(Preferences preferences, SettingPreferences settingPreferences, Repository repository) {
        return new DashboardPresenterImpl(preferences, settingPreferences, repository);
    }
}
