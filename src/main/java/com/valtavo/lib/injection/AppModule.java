/*
 * Builds the app-wide singletons from the Application bound by AppComponent. It is exposed as the
 * Context, which feeds both preference stores, and SettingPreferences also receives the one shared
 * Gson.
 */
package com.valtavo.lib.injection;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.SettingPreferences;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/** App-wide objects: the application context, Gson and the two preference stores. */
@Module
public class AppModule {

    @Provides
    @Singleton
    static Context provideContext(Application application) {
        // The application context outlives every screen, so singletons holding it keep no activity
        // alive.
        return application;
    }

    @Provides
    @Singleton
    static Gson provideGson() {
        return new Gson();
    }

    @Provides
    @Singleton
    static Preferences providePreferences(Context context) {
        return new Preferences(context);
    }

    @Provides
    @Singleton
    static SettingPreferences provideSettingPreferences(Context context, Gson gson) {
        return new SettingPreferences(context, gson);
    }
}
