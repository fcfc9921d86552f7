/*
 * Shows four switches for music, calls, notifications and charging, loading each one's state from
 * Data.getSession and writing it back with Data.save on every change. It also builds an internet
 * state checker when the view is created and on every start, and loads native ads only when
 * SplashActivity.res_ads is true.
 */
package com.bm.dynamic_notch_2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.bm.dynamic_notch_2.Ads_utils.CustomNativeAds;
import com.bm.dynamic_notch_2.Ads_utils.NoInternetDialog.InternetStateChecker;
import com.bm.dynamic_notch_2.R;
import com.bm.dynamic_notch_2.activities.SplashActivity;
import com.bm.dynamic_notch_2.data.Data;
import com.bm.dynamic_notch_2.notification.Utils;

public class ModulesFragment extends Fragment {

    private SwitchCompat musicSwitch;
    private SwitchCompat callsSwitch;
    private SwitchCompat notifSwitch;
    private SwitchCompat chargeSwitch;


    CustomNativeAds customNativeAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modules, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new InternetStateChecker.Builder(getActivity()).build();
        customNativeAds = new CustomNativeAds(getActivity());

        // The ad load happens before the guard below, so it runs even when the view is not ready.
        if(SplashActivity.res_ads) {
            customNativeAds.loadNativeAds(true);
        }

        // Returning here leaves all four switch fields null, so no switch gets a listener.
        if (getView() == null || getContext() == null || getActivity() == null) return;

        musicSwitch = getView().findViewById(R.id.music_switch);
        callsSwitch = getView().findViewById(R.id.call_switch);
        notifSwitch = getView().findViewById(R.id.notif_switch);
        chargeSwitch = getView().findViewById(R.id.battery_switch);




        // Set initial states based on user settings
        musicSwitch.setChecked(Data.getSession(getContext()).isCoreMusic());
        callsSwitch.setChecked(Data.getSession(getContext()).isCoreCall());
        notifSwitch.setChecked(Data.getSession(getContext()).isCoreNotif());
        chargeSwitch.setChecked(Data.getSession(getContext()).isCoreBat());


        // Set up listeners for switches
        musicSwitch.setOnCheckedChangeListener(this::onMusicSwitchChanged);
        // Listeners are attached only after the initial states are applied, so restoring the
        // states above does not write back to the session.
        callsSwitch.setOnCheckedChangeListener(this::onCallsSwitchChanged);
        notifSwitch.setOnCheckedChangeListener(this::onNotifSwitchChanged);
        chargeSwitch.setOnCheckedChangeListener(this::onChargeSwitchChanged);


        if (Utils.isPackageInstaller(getContext())) {
            Data.getSession(getContext()).isPremium();
        }


    }

    public void onMusicSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Each handler writes one flag and saves at once, so a change persists even if the
        // fragment is closed right after.
        Data.getSession(getContext()).setCoreMusic(isChecked);
        Data.save(getContext());
    }

    public void onCallsSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Data.getSession(getContext()).setCoreCall(isChecked);
        Data.save(getContext());
    }

    public void onNotifSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Data.getSession(getContext()).setCoreNotif(isChecked);
        Data.save(getContext());
    }

    public void onChargeSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Data.getSession(getContext()).setCoreBat(isChecked);
        Data.save(getContext());
    }

    public void onNavSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the navigation flag and saves it, in the same way as the other handlers.
        Data.getSession(getContext()).setCoreNav(isChecked);
        Data.save(getContext());
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Built again on every start as well as in onViewCreated.
        new InternetStateChecker.Builder(getActivity()).build();
    }
}
