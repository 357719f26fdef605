/*
 * Provides one Room database per graph, its two DAOs and the singleton repository. The repository
 * joins the DAOs with the ApiService and OkHttpClient from NetworkModule and the Preferences from
 * AppModule.
 */
package com.valtavo.lib.injection;

import android.content.Context;

import androidx.room.Room;

import com.valtavo.lib.Preferences;
import com.valtavo.lib.data.api.ApiService;
import com.valtavo.lib.data.local.AppDatabase;
import com.valtavo.lib.data.local.HistoryDao;
import com.valtavo.lib.data.local.VpnDao;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.data.repo.RepositoryImpl;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;

/** The local database and the repository. */
@Module
public class DataModule {
    @Provides
    @Singleton
    static AppDatabase provideDatabase(Context context) {
        return Room.databaseBuilder(context, AppDatabase.class, "valtavo.db").build();
    }

    /**
     * Unscoped, so every injection calls vpnDao() on the singleton database again.
     */
    @Provides
    static VpnDao provideVpnDao(AppDatabase database) {
        return database.vpnDao();
    }

    @Provides
    static HistoryDao provideHistoryDao(AppDatabase database) {
        return database.historyDao();
    }

    /**
     * Singleton, so all screens share one repository and the objects it was built with.
     */
    @Provides
    @Singleton
    static Repository provideRepository(Context context, ApiService apiService, VpnDao vpnDao, HistoryDao historyDao,
            Preferences preferences, OkHttpClient okHttpClient) {
        return new RepositoryImpl(context, apiService, vpnDao, historyDao, preferences, okHttpClient);
    }
}
