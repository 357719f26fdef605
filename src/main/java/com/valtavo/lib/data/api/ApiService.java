package com.valtavo.lib.data.api;

import com.google.gson.JsonObject;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.pojo.FaqQuestion;
import com.valtavo.lib.data.pojo.GetProRequest;
import com.valtavo.lib.data.pojo.Server;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The app's backend API. Endpoint names are built at run time from the app name (and the protocol
 * prefix), e.g. "<app>-settings", "<app>-ss_servers", "<app>/faq/en", so they are passed as paths
 * relative to the base URL. Bodies and answers are JSON.
 */
public interface ApiService {
    /** POST "<app>-<prefix>server" with the PemHeader-encoded server ip as a JSON string body. */
    @POST("{path}")
    Single<ConfigResponse> getServerConfig(@Path(value = "path", encoded = true) String path, @Body String body);

    /** GET "<app>-settings". */
    @GET("{path}")
    Single<AdSettings> getSettings(@Path(value = "path", encoded = true) String path);

    /** GET "<app>-<prefix>servers". */
    @GET("{path}")
    Single<List<Server>> getServers(@Path(value = "path", encoded = true) String path);

    @FormUrlEncoded
    @POST("activate")
    Single<CodeActivationResponse> activateCode(@Field("code") String code);

    /** GET "<app>/faq/<lang>". */
    @GET("{path}")
    Single<List<FaqQuestion>> getFaq(@Path(value = "path", encoded = true) String path);

    /** The emergency config text, sent as a JSON string. */
    @GET("emergency_config")
    Single<String> getEmergencyConfig();

    @POST("get_pro")
    Single<JsonObject> getPro(@Body GetProRequest request);
}
