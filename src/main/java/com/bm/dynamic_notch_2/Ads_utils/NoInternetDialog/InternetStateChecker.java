/*
 * Registers one connectivity receiver per activity and turns each broadcast into connected or not,
 * showing or dismissing a single dialog to match. Builder.build consults the static map first, so
 * building twice for one activity reuses the same checker and receiver. On ON_DESTROY the
 * lifecycle observer unregisters the receiver, dismisses any dialog still up and removes the map
 * entry.
 */
package com.bm.dynamic_notch_2.Ads_utils.NoInternetDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bm.dynamic_notch_2.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the no-internet dialog over its activity while the network is lost and closes it when
 * the network comes back. An activity keeps one checker until it is destroyed.
 */
public class InternetStateChecker implements ConnectivityReceiverListener {

    /**
     * Shared by all activities; an entry lives from the first build for an activity until that
     * activity's ON_DESTROY.
     */
    private static final Map<Activity, InternetStateChecker> checkers = new HashMap<>();

    private final Activity activity;
    private AlertDialog dialog;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null active network counts as offline, the same as a network that is present but
            // not connected.
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            onNetworkConnectionChanged(network != null && network.isConnected());
        }
    };

    private InternetStateChecker(Activity activity) {
        this.activity = activity;
        // The activity must also be a LifecycleOwner, or the cast that follows throws
        // ClassCastException.
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                activity.unregisterReceiver(receiver);
                // Passing true reuses the dismiss branch, so no dialog outlives its activity.
                onNetworkConnectionChanged(true);
                checkers.remove(activity);
            }
        });
    }

    @Override
    public boolean onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } else if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).setView(R.layout.no_internet_dialog).setCancelable(false).show();
        }
        return isConnected;
    }

    public static class Builder {

        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public InternetStateChecker build() {
            // An entry in the map means a receiver is already registered for this activity, so
            // none is added.
            InternetStateChecker checker = checkers.get(activity);
            if (checker == null) {
                checker = new InternetStateChecker(activity);
                checkers.put(activity, checker);
            }
            return checker;
        }
    }
}
