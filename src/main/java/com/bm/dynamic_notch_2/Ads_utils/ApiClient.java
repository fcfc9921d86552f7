/*
 * Builds the Retrofit client that the configuration request goes through, with Gson turning
 * answers into objects.
 */
package com.bm.dynamic_notch_2.Ads_utils;

import java.io.UnsupportedEncodingException;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Where the ads-configuration server answers; by default the stubs/ server on this machine.
     */
    public static String baseUrl = "http://localhost:8080/";

    /**
     * A new Retrofit is built on each call, so a baseUrl set beforehand, as the tests do, takes
     * effect; Retrofit rejects a base URL without a trailing slash.
     */
    public static Retrofit getClient() throws UnsupportedEncodingException {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
