/*
 * Runs the main settings screen for the notch overlay: a service switch, a choice of two notch
 * styles, and X/Y seek bars with four step buttons and a reset button. Settings are read and
 * written through Data.getSession and persisted with Data.save, and position changes are pushed
 * live to Window.listener whenever one is set. onCheckedChanged drives start and stop: it stores
 * the switch state, checks Utils.haveAllPermissions, and calls startService, which configures the
 * seek bars, or stopService. Three shared flags coordinate this: fromUser marks taps,
 * avoidUpdateSeek mutes seek bar callbacks during programmatic moves, and mustUpdate defers saving
 * until onPause.
 */
package com.bm.dynamic_notch_2.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bm.dynamic_notch_2.Ads_utils.CustomInterstitialAds;
import com.bm.dynamic_notch_2.Ads_utils.NoInternetDialog.InternetStateChecker;
import com.bm.dynamic_notch_2.R;
import com.bm.dynamic_notch_2.activities.MainActivity;
import com.bm.dynamic_notch_2.activities.PermissionsActivity;
import com.bm.dynamic_notch_2.data.Data;
import com.bm.dynamic_notch_2.dialogs.AccessDialog;
import com.bm.dynamic_notch_2.models.Notch;
import com.bm.dynamic_notch_2.models.Perm;
import com.bm.dynamic_notch_2.notification.Utils;
import com.bm.dynamic_notch_2.notification.Window;
import com.bm.dynamic_notch_2.services.ForegroundService;
import com.bm.dynamic_notch_2.utils.DataIntent;

public class MainFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Set only by toggleService just before it checks the switch, and cleared at the end of
     * onCheckedChanged, so permission screens open for taps but not when onResume restores the
     * switch.
     */
    boolean fromUser;
    CustomInterstitialAds customInterstitialAds;
    /**
     * Set by the step buttons, whose programmatic progress changes never reach
     * onStopTrackingTouch; onPause saves once if it is set.
     */
    private boolean mustUpdate;
    /**
     * While true, both seek bar listeners skip Window.listener, so setting progress from code does
     * not send a position back to the overlay.
     */
    public boolean avoidUpdateSeek;
    private SeekBar seekBarX;
    /**
     * Progress is the stored notch Y plus Window.statusBarHeight, and onSet receives progress
     * minus that height; with a height of 60, a stored Y of 0 shows as 60, and dragging to 0 sends
     * -60.
     */
    public SeekBar seekBarY;
    private SwitchCompat serviceSwitch;
    /**
     * Covers the controls while the service is off.
     */
    private View servBlockPan;

    /**
     * Cached in onViewCreated and used by startService as the seek bar maxima.
     */
    private int screenWidth;
    private int screenHeight;
    private View notchStyle1;
    private View notchStyle2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customInterstitialAds = new CustomInterstitialAds(getActivity());
        new InternetStateChecker.Builder(getActivity()).build();
        // The ad helper and internet checker are created before this guard, but no view is wired
        // if the fragment is detached.
        if (getView() == null || getContext() == null || getActivity() == null) return;

        servBlockPan = getView().findViewById(R.id.service_config_locker);
        seekBarY = getView().findViewById(R.id.seek_y);
        seekBarX = getView().findViewById(R.id.seek_x);
        serviceSwitch = getView().findViewById(R.id.service_state);
        notchStyle1 = getView().findViewById(R.id.notch_style_1);
        notchStyle2 = getView().findViewById(R.id.notch_style_2);

        // Récupérer la taille de l'écran
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // A null listener still marks the panel clickable, so while visible it absorbs taps meant
        // for the controls beneath it.
        servBlockPan.setOnClickListener(null);
        serviceSwitch.setOnCheckedChangeListener(this);
        getView().findViewById(R.id.menu).setOnClickListener(this::openMenu);


        // Configurer les sélections initiales et les écouteurs pour les styles de notch
        if (Data.getSession(getContext()).getNotchStyle() == Notch.STYLE2) {
            notchStyle2.setSelected(true);
        } else {
            // Any stored style other than STYLE2 highlights the first style.
            notchStyle1.setSelected(true);
        }

        notchStyle1.setOnClickListener(this::selectNotchStyle1);
        notchStyle2.setOnClickListener(this::selectNotchStyle2);

        // Configurer le bouton toggle du service
        getView().findViewById(R.id.service_state_c).setOnClickListener(this::toggleService);

        // Ajouter les listeners pour les 4 boutons multidirectionnels et la réinitialisation
        view.findViewById(R.id.pos_top).setOnClickListener(this::moveNotchUp);
        view.findViewById(R.id.pos_bottom).setOnClickListener(this::moveNotchDown);
        view.findViewById(R.id.pos_right).setOnClickListener(this::moveNotchRight);
        view.findViewById(R.id.pos_left).setOnClickListener(this::moveNotchLeft);
        view.findViewById(R.id.pos_reset).setOnClickListener(this::resetNotchPosition);

        if (Utils.isPackageInstaller(getContext())) {
            Data.getSession(getContext()).isPremium();
        }

    }

    /**
     * Requires the host activity to be MainActivity; any other host makes this cast throw.
     */
    public void openMenu(View w) {
        ((MainActivity) getActivity()).switchToMenu();
    }

    // Fonction de sélection du style du notch 1
    public void selectNotchStyle1(View v) {
        // Tapping the style that is already selected does nothing, so the saved position survives
        // repeat taps; a real change resets stored X and Y to -1, saves, and sends -1000, -1000 to
        // the overlay.
        if (Data.getSession(getContext()).getNotchStyle() != Notch.STYLE1) {
            notchStyle1.setSelected(true);
            notchStyle2.setSelected(false);
            Data.getSession(getContext()).setNotchStyle(Notch.STYLE1);
            Data.getSession(getContext()).setNotchY(-1);
            Data.getSession(getContext()).setNotchX(-1);
            Data.save(getContext());
            if (Window.listener != null)
                Window.listener.onSet(-1000, -1000);
        }
    }

    // Fonction de sélection du style du notch 2
    public void selectNotchStyle2(View v) {
        // Mirror of selectNotchStyle1 with the two views and styles swapped.
        if (Data.getSession(getContext()).getNotchStyle() != Notch.STYLE2) {
            notchStyle2.setSelected(true);
            notchStyle1.setSelected(false);
            Data.getSession(getContext()).setNotchStyle(Notch.STYLE2);
            Data.getSession(getContext()).setNotchY(-1);
            Data.getSession(getContext()).setNotchX(-1);
            Data.save(getContext());
            if (Window.listener != null)
                Window.listener.onSet(-1000, -1000);
        }
    }

    // Fonction pour activer/désactiver le service
    public void toggleService(View v) {
        // While the switch is on, a tap opens accessibility settings instead of turning the
        // service off.
        if (serviceSwitch.isChecked()) {
            // Si le switch est déjà activé, on ouvre les paramètres d'accessibilité
            DataIntent.accessibilityRequest(getContext());
        } else {
            // Si le switch est désactivé, on simule l'activation du service
            fromUser = true;
            // Always checks the switch here, since this branch runs only when it is unchecked;
            // setChecked calls onCheckedChanged synchronously while fromUser is still true, and
            // the interstitial is shown afterwards.
            serviceSwitch.setChecked(!serviceSwitch.isChecked());
            customInterstitialAds.ShowInterstitialAds();
        }
    }


    // Fonction pour déplacer le notch vers le haut
    public void moveNotchUp(View v) {
        // SeekBar clamps progress to 0..max, so stepping past either end changes nothing; a real
        // change reaches the listener from startService, which moves the overlay.
        seekBarY.setProgress(seekBarY.getProgress() - 1);
        mustUpdate = true;
    }

    // Fonction pour déplacer le notch vers le bas
    public void moveNotchDown(View v) {
        seekBarY.setProgress(seekBarY.getProgress() + 1);
        mustUpdate = true;
    }

    // Fonction pour déplacer le notch vers la droite
    public void moveNotchRight(View v) {
        seekBarX.setProgress(seekBarX.getProgress() + 1);
        mustUpdate = true;
    }

    // Fonction pour déplacer le notch vers la gauche
    public void moveNotchLeft(View v) {
        seekBarX.setProgress(seekBarX.getProgress() - 1);
        mustUpdate = true;
    }

    // Fonction pour réinitialiser la position du notch
    public void resetNotchPosition(View v) {
        // Without an overlay listener the reset is ignored entirely.
        if (Window.listener != null) {
            avoidUpdateSeek = true;
            // The seek bars are then set from session values read after this call, so they show
            // whatever position onSet left stored.
            Window.listener.onSet(-100, -100);
            // The animated setProgress overload exists from API 24; older versions jump without
            // animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBarX.setProgress(Data.getSession(getContext()).getNotchX(), true);
                seekBarY.setProgress(Data.getSession(getContext()).getNotchY() + Window.statusBarHeight, true);
            } else {
                seekBarX.setProgress(Data.getSession(getContext()).getNotchX());
                seekBarY.setProgress(Data.getSession(getContext()).getNotchY() + Window.statusBarHeight);
            }
            avoidUpdateSeek = false;
        }
    }


    @Override
    public void onPause() {
        // Flushes step-button moves that no drag release has saved.
        if (mustUpdate) {
            Data.save(getContext());
            mustUpdate = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null)
            return;

        // Each branch sets the switch, which calls onCheckedChanged only if the state actually
        // changes; an already checked switch does not rerun startService.
        if (!Data.getSession(getContext()).isServiceEnabled()) {
            servBlockPan.setVisibility(View.VISIBLE);
            serviceSwitch.setChecked(false);
        } else if (Utils.haveAllPermissions(getContext()) == Perm.ALL) {
            servBlockPan.setVisibility(View.GONE);
            serviceSwitch.setChecked(true);

            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Asked again on every resume while the service is running with all permissions
                // but phone state is still denied; 123 is the request code returned to the host
                // activity.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
            }

        } else {
            servBlockPan.setVisibility(View.VISIBLE);
            serviceSwitch.setChecked(false);
        }
    }

    /**
     * Reinstalls both seek bar listeners on every call, with avoidUpdateSeek held true so
     * restoring the saved positions does not echo to the overlay.
     */
    public void startService() {
        servBlockPan.setVisibility(View.GONE);
        avoidUpdateSeek = true;
        // Y spans the screen height plus the status bar, matching the offset applied to progress.
        seekBarY.setMax(screenHeight + Window.statusBarHeight);
        seekBarY.setProgress(Data.getSession(getContext()).getNotchY() + Window.statusBarHeight);
        seekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sends the stored X with the new Y.
                if (!avoidUpdateSeek && Window.listener != null)
                    Window.listener.onSet(Data.getSession(getContext()).getNotchX(), progress - Window.statusBarHeight);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves only when a drag ends; progress changes made from code rely on onPause
                // instead.
                Data.save(getContext());
            }
        });
        // Keeps the notch fully on screen horizontally: with a 1080 px width and a 300 px notch, X
        // runs 0..780.
        seekBarX.setMax(screenWidth - Window.notchWidth);
        seekBarX.setProgress(Data.getSession(getContext()).getNotchX());
        seekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!avoidUpdateSeek && Window.listener != null) {
                    Data.getSession(getContext()).getNotchY();
                    // Sends the new X with the Y currently shown on the other seek bar.
                    Window.listener.onSet(progress, seekBarY.getProgress() - Window.statusBarHeight);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Data.save(getContext());
            }
        });
        avoidUpdateSeek = false;
    }

    public void stopService() {
        servBlockPan.setVisibility(View.VISIBLE);
        // Hides nothing; the lock panel is shown again and the foreground service intent is
        // stopped.
        getContext().stopService(new Intent(getContext(), ForegroundService.class));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The stored flag mirrors the switch before permissions are checked, so a check without
        // permissions is briefly saved as enabled.
        Data.getSession(getContext()).setServiceEnabled(isChecked);
        Data.save(getContext());
        if (isChecked) {
            Perm perm = Utils.haveAllPermissions(getContext());
            if (perm == Perm.ALL) {
                startService();
            } else {
                // For a tap, opens the screen matching the missing permission and unchecks the
                // switch; that uncheck re-enters this method with false, storing disabled,
                // stopping the service and clearing fromUser before the outer call continues.
                if (fromUser) {
                    if (perm == Perm.N_ALL) {
                        startActivity(new Intent(getActivity(), PermissionsActivity.class));
                        serviceSwitch.setChecked(false);
                    } else if (perm == Perm.ACC) {
                        new AccessDialog(getContext()).show();
                        serviceSwitch.setChecked(false);
                    } else if (perm == Perm.NOTIF) {
                        DataIntent.notificationRequest(getContext());
                        serviceSwitch.setChecked(false);
                    }
                }
                // Reached for any check without all permissions, so the service is stopped even
                // when the change did not come from a tap.
                stopService();
            }
        } else {
            stopService();
        }
        fromUser = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Built again on every start as well as in onViewCreated.
        new InternetStateChecker.Builder(getActivity()).build();
    }

}
