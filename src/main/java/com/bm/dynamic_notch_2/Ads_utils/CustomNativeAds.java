/*
 * Both the constructor and loadNativeAds ignore their arguments, so neither a small nor a large
 * native ad is ever filled.
 */
package com.bm.dynamic_notch_2.Ads_utils;

import android.app.Activity;

/**
 * Stand-in for the ad network's native ads: no ad is ever available, so nothing is shown.
 */
public class CustomNativeAds {

    public CustomNativeAds(Activity activity) {
    }

    public void loadNativeAds(boolean small) {
    }
}
