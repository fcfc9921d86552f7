/*
 * Shows three permission rows as switches and sends the user to an explanation dialog or the
 * matching system request when a row is tapped. The switches only display state: onResume re-reads
 * the accessibility, notification-listener and battery-optimization states each time the user
 * returns. When a return shows that the accessibility and notification switches have both just
 * turned on, the service is flagged enabled, saved and started, and a confirmation dialog appears.
 * Back navigation may also show an interstitial.
 */
package com.bm.dynamic_notch_2.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bm.dynamic_notch_2.Ads_utils.CustomInterstitialAds;
import com.bm.dynamic_notch_2.Ads_utils.NoInternetDialog.InternetStateChecker;
import com.bm.dynamic_notch_2.R;
import com.bm.dynamic_notch_2.data.Data;
import com.bm.dynamic_notch_2.dialogs.AccessDialog;
import com.bm.dynamic_notch_2.dialogs.ServiceStartedDialog;
import com.bm.dynamic_notch_2.notification.Utils;
import com.bm.dynamic_notch_2.services.ForegroundService;
import com.bm.dynamic_notch_2.utils.DataIntent;

public class PermissionsActivity extends AppCompatActivity {

    private SwitchCompat drawSwitch;
    private SwitchCompat notifSwitch;
    private SwitchCompat boSwitch;
    /**
     * True until the first onResume ends, so the initial refresh never counts as a newly granted
     * permission.
     */
    boolean first = true;
    CustomInterstitialAds customInterstitialAds;
    /**
     * A field so the popup's button listeners, created before the dialog exists, can dismiss it.
     */
    AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        drawSwitch = findViewById(R.id.draw_over);
        notifSwitch = findViewById(R.id.perm_notif);

        boSwitch = findViewById(R.id.perm_bo);

        new InternetStateChecker.Builder(this).build();

        customInterstitialAds = new CustomInterstitialAds(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked(view);
            }
        });

        // Clicks go to the row containers (ids ending in _c); the switches themselves are
        // refreshed in onResume.
        findViewById(R.id.draw_over_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDrawOverClicked(view);
            }
        });

        findViewById(R.id.perm_bo_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBatteryOptClicked(view);
            }
        });

        findViewById(R.id.perm_notif_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNotifClicked(view);
            }
        });
    }

    public void onBackClicked(View view) {
        onBackPressed();
    }

    public void onDrawOverClicked(View view) {
        // When unchecked, AccessDialog is shown first; when checked, the accessibility request
        // starts directly.
        if (!drawSwitch.isChecked()) {
            new AccessDialog(this).show();

        } else {
            DataIntent.accessibilityRequest(this);
        }

    }

    public void onBatteryOptClicked(View view) {
        // startActivity throws ActivityNotFoundException when nothing handles this settings
        // action, so the toast replaces a crash.
        try {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, R.string.per_grant_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void onNotifClicked(View view) {

        // Same pattern as the draw row: a popup first when off, the request directly when on.
        if (!notifSwitch.isChecked()) {
            notificationPopup();

        } else {

            DataIntent.notificationRequest(this);
        }
    }

    private void notificationPopup() {
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
        // Not cancelable, so only its two buttons close it.
        mbuilder.setCancelable(false);
        View mview = getLayoutInflater().inflate(R.layout.layout_exit_dialog, null);
        mbuilder.setView(mview);
        TextView positiveButton = mview.findViewById(R.id.btn_positive);
        TextView negativeButton = mview.findViewById(R.id.btn_negative);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataIntent.notificationRequest(getApplicationContext());
                alertDialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog = mbuilder.create();
        alertDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();

        // true when returning to this screen with at least one permission still missing
        boolean was = !first && (!drawSwitch.isChecked() || !notifSwitch.isChecked());

        // was reflects the switches as the previous resume left them. Example: notifications were
        // off last time; the user enables them and returns, so was is true and both switches are
        // now on, which runs the block below once. On the next resume both were already on, so was
        // is false.
        drawSwitch.setChecked(Utils.accessibilityPermissionEnabled(this));

        notifSwitch.setChecked(Utils.isNotificationServiceEnabled(this));

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Battery optimization is displayed but plays no part in starting the service.
        boSwitch.setChecked(powerManager.isIgnoringBatteryOptimizations(getPackageName()));

        if (!first && was && drawSwitch.isChecked() && notifSwitch.isChecked()) {
            Data.getSession(this).setServiceEnabled(true);
            Data.save(this);
            startService();
            new ServiceStartedDialog(this).show();
        }
        // Cleared last so the checks above ignore the very first resume.
        first = false;
    }

    /**
     * A no-argument helper that starts ForegroundService through Context.startService.
     */
    public void startService() {
        startService(new Intent(this, ForegroundService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        new InternetStateChecker.Builder(this).build();

    }

    @Override
    public void onBackPressed() {
        // Finishes normally first, then shows an interstitial only when ad data exists and its
        // IronUserId is "1".
        super.onBackPressed();
        if (SplashActivity.adsModel != null) {
            if (SplashActivity.adsModel.getIronUserId().equals("1")) {
                customInterstitialAds.ShowInterstitialAds();
            }
        }
    }
}
