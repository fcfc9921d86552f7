/*
 * Startup screen that first checks for an active network. It then posts the package name to the
 * ads endpoint and stores the reply in static fields that later activities read. With no network,
 * a blocking retry dialog re-runs the check. With no ad data or a failed request it opens
 * MainActivity directly; with ad data it hands over to SplashOpenManager. Back presses are
 * ignored.
 */
package com.bm.dynamic_notch_2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.bm.dynamic_notch_2.Ads_utils.AdsModel;
import com.bm.dynamic_notch_2.Ads_utils.ApiClient;
import com.bm.dynamic_notch_2.Ads_utils.ApiInterface;
import com.bm.dynamic_notch_2.Ads_utils.CustomInterstitialAds;
import com.bm.dynamic_notch_2.Ads_utils.SplashOpenManager;
import com.bm.dynamic_notch_2.R;

import java.io.UnsupportedEncodingException;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    public static boolean firstTime_Boolean;
    SplashOpenManager appOpenManager;
    CustomInterstitialAds customInterstitialAds;
    ApiInterface apiInterface;
    /**
     * Starts true; MainActivity.onStart clears it under its ad conditions.
     */
    public static boolean app = true;
    AlertDialog alertDialog;
    /**
     * Set when the ads request returns a body and cleared when it fails or returns none; other
     * activities read it to decide whether to load ads, and adsModel is non-null while it is set.
     */
    public static boolean res_ads;
    /**
     * Set by MainActivity when it creates its app-open manager.
     */
    public static boolean openads;
    public static int data, increment;
    public static boolean custom_url;
    /**
     * Becomes 2 when this activity is destroyed; MainActivity.onResume returns it to 1.
     */
    public static int open = 1;
    public static AdsModel adsModel = null;
    public static int splashAds;
    public static int key_nativeAds =1;
    public static int key_openads =1;
    public static int key_InterstitialAds =1;
    /**
     * Set to 1 by MainActivity's exit dialog before it shows an interstitial.
     */
    public static int exit_int;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // These statics are reset on every creation of this screen.
        custom_url = true;
        increment = 1;
        splashAds = 0;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // false when the firstTime key was never stored.
        firstTime_Boolean = prefs.getBoolean("firstTime", false);
        appOpenManager = new SplashOpenManager(this);
        customInterstitialAds = new CustomInterstitialAds(this);
        // Applies light mode app-wide for AppCompat activities.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        try {
            apiInterface = ApiClient.getClient().create(ApiInterface.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        refresh_check();
    }


    private void refresh_check() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and only that case
        // counts as offline; a connected but unreachable network goes on to the request.
        if (activeNetwork == null) {
            View v1 = getLayoutInflater().inflate(R.layout.no_internet_dialog, null);
            alertDialog = new AlertDialog.Builder(SplashActivity.this).setView(v1).setCancelable(false).show();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            RelativeLayout retry = v1.findViewById(R.id.retry_1);
            retry.setVisibility(View.VISIBLE);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before re-checking, so a still-offline retry shows a new dialog
                    // instead of stacking on this one.
                    alertDialog.dismiss();
                    refresh_check();

                }
            });
        } else {
            // Closes a dialog left from an earlier offline check.
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();

            callAds();
        }
    }


    private void callAds() {

        MultipartBody builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("package_name", getApplicationContext().getPackageName())
                .build();
        // Runs asynchronously; Retrofit delivers these callbacks on the main thread, so they can
        // start activities directly.
        apiInterface.getAds(builder).enqueue(new Callback<AdsModel>() {
            @Override
            public void onResponse(Call<AdsModel> call, Response<AdsModel> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, so those also take
                // the no-ads path.
                adsModel = response.body();
                if (adsModel == null) {
                    res_ads = false;
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    res_ads = true;
                    // MainActivity is not started directly here; what follows is up to
                    // SplashOpenManager.
                    appOpenManager.open_ads();

                  }
            }

            @Override
            public void onFailure(Call<AdsModel> call, Throwable t) {
                // A network or parsing failure continues without ads.
                res_ads = false;
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
               }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        open = 2;
    }


    @Override
    public void onBackPressed() {

    }
}
