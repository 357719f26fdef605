package com.valtavo.lib.injection;

import android.content.Context;

import com.valtavo.lib.Preferences;
import com.valtavo.lib.data.api.ApiService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The HTTP client and the backend API. The API is built on the stored active URL
 * ({@link Preferences#getLastUrl()}). {@link #setBaseUrl} switches the API's requests to another
 * base URL (the client rewrites them) until {@link #reset} switches them back. A service that the
 * repository rebuilds on another URL (a reserve URL after a rotation) is not switched, so that the
 * rotation takes effect.
 */
@Module
public class NetworkModule {
    private static OkHttpClient client;
    /** Base URL the API's requests are sent to instead of the one it was built on; null for none. */
    private static volatile String baseUrlOverride;
    /** The base URL the API was built on, which the override replaces. */
    private static volatile String builtUrl;

    /** The app's one HTTP client. */
    @Provides
    @Singleton
    public static synchronized OkHttpClient provideOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String override = baseUrlOverride;
                String built = builtUrl;
                if (override != null && built != null) {
                    String url = request.url().toString();
                    HttpUrl target = url.startsWith(built) ? HttpUrl.parse(override + url.substring(built.length())) : null;
                    if (target != null) {
                        request = request.newBuilder().url(target).build();
                    }
                }
                return chain.proceed(request);
            }).build();
        }
        return client;
    }

    @Provides
    @Singleton
    static ApiService provideApiService(OkHttpClient okHttpClient, Preferences store) {
        builtUrl = store.getLastUrl();
        return new Retrofit.Builder().baseUrl(store.getLastUrl()).client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    /** Sends the API's requests to {@code url} from now on. */
    public static void setBaseUrl(Context context, String url) {
        baseUrlOverride = url;
    }

    /** Sends the API's requests to the active URL again, on fresh connections. */
    public static void reset(Context context) {
        baseUrlOverride = null;
        provideOkHttpClient().connectionPool().evictAll();
    }

    /** Services for Google mode: the API goes to {@code url}. */
    public static void initGoogleServices(Context context, String url) {
        setBaseUrl(context, url);
    }

    /** Services for the default mode: the API goes to the active URL. */
    public static void initDefaultServices(Context context) {
        reset(context);
    }
}
