/*
 * The constructor ignores its activity, so building one neither loads nor shows anything.
 */
package com.bm.dynamic_notch_2.Ads_utils;

import android.app.Activity;

/**
 * Stand-in for the ad network's app-open ads: no ad is ever available, so nothing is shown.
 */
public class AppOpenManager {

    public AppOpenManager(Activity activity) {
    }
}
