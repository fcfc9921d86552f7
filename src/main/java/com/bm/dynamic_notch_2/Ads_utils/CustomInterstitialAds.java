/*
 * Keeps the activity it was built with so that showing an interstitial can start the next screen
 * from it; loading does nothing.
 */
package com.bm.dynamic_notch_2.Ads_utils;

import android.app.Activity;
import android.content.Intent;

import com.bm.dynamic_notch_2.activities.ExitActivity;
import com.bm.dynamic_notch_2.activities.SplashActivity;

/**
 * Stand-in for the ad network's interstitial: no ad is ever available, so showing one goes
 * straight to what follows it.
 */
public class CustomInterstitialAds {

    private final Activity activity;

    public CustomInterstitialAds(Activity activity) {
        this.activity = activity;
    }

    public void loadInterstitialAds() {
    }

    /**
     * After an interstitial asked for by the exit dialog (exit_int 1), the app closes.
     */
    public void ShowInterstitialAds() {
        if (SplashActivity.exit_int == 1) {
            // ExitActivity finishes every activity of the task, so this start closes the app; with
            // any other exit_int the call has no effect.
            activity.startActivity(new Intent(activity, ExitActivity.class));
        }
    }
}
