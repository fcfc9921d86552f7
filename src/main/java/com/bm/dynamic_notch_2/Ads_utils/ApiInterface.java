/*
 * Retrofit implements this interface; "ads" resolves against ApiClient.baseUrl, and the answer is
 * parsed into AdsModel.
 */
package com.bm.dynamic_notch_2.Ads_utils;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * Posts the multipart form (package_name) and reads the configuration of that package.
     */
    @POST("ads")
    Call<AdsModel> getAds(@Body MultipartBody body);
}
