/*
 * Shows a tappable notch view that opens MainActivity and then requests an interstitial. Native
 * ads load only when the splash request returned ad data. Back navigation finishes normally, then
 * shows an interstitial when the ad data's IronUserId is "1".
 */
package com.bm.dynamic_notch_2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bm.dynamic_notch_2.Ads_utils.CustomInterstitialAds;
import com.bm.dynamic_notch_2.Ads_utils.CustomNativeAds;
import com.bm.dynamic_notch_2.Ads_utils.NoInternetDialog.InternetStateChecker;
import com.bm.dynamic_notch_2.R;

public class NotchActivity extends AppCompatActivity {

    RelativeLayout notch;
    CustomInterstitialAds customInterstitialAds;
    CustomNativeAds customNativeAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notch);

        notch = findViewById(R.id.notch);
        customInterstitialAds = new CustomInterstitialAds(this);
        customNativeAds = new CustomNativeAds(this);

        // Built here and again in onStart, so the checker is recreated each time the activity
        // becomes visible.
        new InternetStateChecker.Builder(this).build();
        if (SplashActivity.res_ads) {

            customNativeAds.loadNativeAds(false);
        }

        notch.setOnClickListener(view -> {
            Intent intent = new Intent(NotchActivity.this, MainActivity.class);
            startActivity(intent);
            // Requested after startActivity, so the interstitial shows while MainActivity is
            // launching.
            customInterstitialAds.ShowInterstitialAds();
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (SplashActivity.adsModel != null) {
            if (SplashActivity.adsModel.getIronUserId().equals("1")) {
                customInterstitialAds.ShowInterstitialAds();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        new InternetStateChecker.Builder(this).build();
    }
}
