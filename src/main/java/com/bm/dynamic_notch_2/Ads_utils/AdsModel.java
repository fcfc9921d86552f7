/*
 * Carries the two values of the configuration answer; Gson fills each field by name, and a field
 * the answer omits stays null.
 */
package com.bm.dynamic_notch_2.Ads_utils;

/**
 * The ads configuration that the server answers for this app's package, read by Gson.
 */
public class AdsModel {

    private Integer nativeCounter;
    private String ironUserId;

    public Integer getNativeCounter() {
        return nativeCounter;
    }

    public String getIronUserId() {
        return ironUserId;
    }
}
