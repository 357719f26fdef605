/*
 * Declares the Retrofit call that posts a connection error as form fields.
 */
package com.valtavo.lib.data.api;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The main site's API: connection error reports ("<app>/connection_error"). */
public interface ApiMainService {
    /**
     * encoded = true keeps the slash in a path such as "<app>/connection_error" from being
     * escaped.
     */
    @FormUrlEncoded
    @POST("{path}")
    Single<ResponseBody> sendConnectionError(@Path(value = "path", encoded = true) String path,
            @Field("name") String name, @Field("message") String message);
}
