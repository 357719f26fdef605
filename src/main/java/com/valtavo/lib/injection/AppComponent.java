/*
 * Root Dagger graph in singleton scope. The builder takes the Application as a bound instance,
 * build() assembles the listed modules, and inject(App) fills the app's fields.
 * AndroidSupportInjectionModule, together with the contributed injectors, lets activities and
 * fragments be injected.
 */
package com.valtavo.lib.injection;

import android.app.Application;

import com.valtavo.lib.App;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;

/** The app's object graph. */
@Singleton
@Component(modules = {
        AndroidSupportInjectionModule.class,
        AppModule.class,
        NetworkModule.class,
        DataModule.class,
        MainScreensModule.class,
        SplashSettingsModule.class,
        PaywallModule.class,
        DiagnosticsModule.class
})
public interface AppComponent {
    void inject(App app);

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }
}
