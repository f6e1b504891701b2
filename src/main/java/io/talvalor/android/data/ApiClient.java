/*
 * Builds one Retrofit instance per client object and turns the RestService interface into a
 * working HTTP implementation that returns RxJava 2 types and parses JSON with Gson.
 */
package io.talvalor.android.data;

import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * REST Client
 */
public final class ApiClient {

    /**
     * The base URL comes from the talvalor.api.url system property and falls back to the built-in
     * default when unset; connect and read both time out after 30 seconds.
     */
    private final Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(System.getProperty("talvalor.api.url", "https://hospitals-api.example/"))
        .client(
            new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        )
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
        .build();

    public final RestService createRestService() {
        return retrofit.create(RestService.class);
    }
}
