/*
 * Declares a callback that receives a connectivity flag and returns a boolean.
 */
package com.bm.dynamic_notch_2.Ads_utils.NoInternetDialog;

public interface ConnectivityReceiverListener {

    boolean onNetworkConnectionChanged(boolean isConnected);
}
