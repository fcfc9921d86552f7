/*
 * Takes the activity that shows the splash and, when open_ads runs, starts the first entry screen
 * from it.
 */
package com.bm.dynamic_notch_2.Ads_utils;

import android.app.Activity;
import android.content.Intent;

import com.bm.dynamic_notch_2.activities.Start1Activity;

/**
 * Stand-in for the ad network's splash app-open ad: no ad is ever available, so the splash goes
 * straight on to the first entry screen.
 */
public class SplashOpenManager {

    private final Activity activity;

    public SplashOpenManager(Activity activity) {
        this.activity = activity;
    }

    public void open_ads() {
        // The splash is not finished here; only the next screen is started.
        activity.startActivity(new Intent(activity, Start1Activity.class));
    }
}
