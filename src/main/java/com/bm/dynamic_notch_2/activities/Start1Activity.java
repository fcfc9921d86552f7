/*
 * Runs the launch screen, which opens NotchActivity and turns Back into a confirm-exit dialog. On
 * creation it builds an InternetStateChecker and two ad helpers. It then reads the static flags
 * and ads model held on SplashActivity to decide whether to load native ads, preload an
 * interstitial and create an AppOpenManager. onStart and onResume adjust SplashActivity's static
 * app and open flags, and the order matters because onStart always runs before onResume. Depending
 * on a value in the ads model, the exit dialog either shows an interstitial or opens ExitActivity.
 */
package com.bm.dynamic_notch_2.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bm.dynamic_notch_2.Ads_utils.AppOpenManager;
import com.bm.dynamic_notch_2.Ads_utils.CustomInterstitialAds;
import com.bm.dynamic_notch_2.Ads_utils.CustomNativeAds;
import com.bm.dynamic_notch_2.Ads_utils.NoInternetDialog.InternetStateChecker;
import com.bm.dynamic_notch_2.R;

/**
 * Entry screen: tapping start1 opens NotchActivity, and Back asks for exit confirmation instead of
 * closing.
 */
public class Start1Activity extends AppCompatActivity {


    RelativeLayout textView;
    CustomNativeAds customNativeAds;
    CustomInterstitialAds customInterstitialAds;
    LinearLayout exit1;
    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start1);

        textView = findViewById(R.id.start1);
        exit1 = findViewById(R.id.exit1);
        new InternetStateChecker.Builder(Start1Activity.this).build();
        customInterstitialAds = new CustomInterstitialAds(this);
        customNativeAds = new CustomNativeAds(this);


        // Ad work happens only when SplashActivity.res_ads is set. In that case the native ad is
        // always loaded, but the interstitial and app-open setup also need a native counter of
        // exactly 1. The null check comes first so an absent counter is never unboxed.
        if (SplashActivity.res_ads) {
            customNativeAds.loadNativeAds(false);

            if (SplashActivity.adsModel.getNativeCounter() != null && SplashActivity.adsModel.getNativeCounter() == 1) {
                customInterstitialAds.loadInterstitialAds();
                if (!SplashActivity.openads) {
                    // The flag is set before construction, so while it stays true, later creations
                    // of this screen skip making another AppOpenManager.
                    SplashActivity.openads = true;
                    new AppOpenManager(Start1Activity.this);
                }
            }
        }


        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // NotchActivity starts first and the interstitial is asked to show afterwards, on
                // every tap. The interstitial is only preloaded when the native counter is 1.
                Intent intent = new Intent(Start1Activity.this, NotchActivity.class);
                startActivity(intent);

                customInterstitialAds.ShowInterstitialAds();


            }
        });


    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so the only way out through Back is the dialog.
        Exit_dialog();
    }

    public void Exit_dialog() {

        Dialog dialog1 = new Dialog(Start1Activity.this, R.style.CustomDialog);
        View view = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        // An empty BitmapDrawable plus a transparent window background leaves only the inflated
        // layout's own drawing visible.
        view.setBackgroundDrawable(new BitmapDrawable());
        dialog1.setContentView(view);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no ads model, neither branch runs and Yes only closes the dialog. If the
                // model's value is "1", exit_int is set to 1 and the interstitial shows instead of
                // ExitActivity. Any other value opens ExitActivity.
                if (SplashActivity.adsModel != null) {

                    if (SplashActivity.adsModel.getIronUserId().equals("1")) {

                        SplashActivity.exit_int = 1;
                        customInterstitialAds.ShowInterstitialAds();

                    } else {

                        Intent i = new Intent(Start1Activity.this, ExitActivity.class);
                        startActivity(i);
                    }
                }

                // Reached after either branch, and also when the ads model is null.
                dialog1.dismiss();

            }
        });

        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog1.dismiss();
            }
        });

        dialog1.show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        new InternetStateChecker.Builder(this).build();
        // This is the onCreate counter test inverted: when ads are on and the counter is set but
        // not 1, app is cleared. Because onStart precedes onResume, the check there sees this
        // change.
        if (SplashActivity.res_ads)
            if (SplashActivity.adsModel.getNativeCounter() != null && SplashActivity.adsModel.getNativeCounter() != 1)
                if (SplashActivity.app)
                    SplashActivity.app = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Trace: with res_ads on, counter 2, app true and open 2, onStart sets app to false, then
        // this sets open to 1. With counter 1, nothing here changes.
        if (SplashActivity.res_ads)
            if (SplashActivity.adsModel.getNativeCounter() != null && SplashActivity.adsModel.getNativeCounter() != 1)
                if (!SplashActivity.app)
                    if (SplashActivity.open == 2)
                        SplashActivity.open = 1;

    }


}
