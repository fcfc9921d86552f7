/*
 * Hosts three bottom-navigation screens by swapping fragments into one container and reusing each
 * fragment by its class-name tag. onCreate wires the nav views. It then restores the saved screen
 * or shows home. If the splash screen's ad data allows, it also preloads an interstitial and
 * starts an app-open manager. Each nav click updates the highlighted view, switches fragments,
 * then asks for an interstitial. Ad behaviour depends on static fields of SplashActivity, which
 * this class both reads and writes (openads, open, app, exit_int) across its lifecycle callbacks.
 */
package com.bm.dynamic_notch_2.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bm.dynamic_notch_2.Ads_utils.AppOpenManager;
import com.bm.dynamic_notch_2.Ads_utils.CustomInterstitialAds;
import com.bm.dynamic_notch_2.Ads_utils.NoInternetDialog.InternetStateChecker;
import com.bm.dynamic_notch_2.R;
import com.bm.dynamic_notch_2.data.Data;
import com.bm.dynamic_notch_2.fragment.MainFragment;
import com.bm.dynamic_notch_2.fragment.MenuFragment;
import com.bm.dynamic_notch_2.fragment.ModulesFragment;
import com.bm.dynamic_notch_2.utils.DeviceUtils;

public class MainActivity extends AppCompatActivity {

    private View navHome;
    private View navMore;
    private View navModules;
    /**
     * The currently highlighted nav view; each switch clears it before selecting the new one, so
     * only one stays highlighted.
     */
    private View selectedNav;
    public static boolean exiting;
    CustomInterstitialAds customInterstitialAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        navHome = findViewById(R.id.nav_home);
        navMore = findViewById(R.id.nav_more);
        navModules = findViewById(R.id.nav_modules);
        customInterstitialAds = new CustomInterstitialAds(this);

        new InternetStateChecker.Builder(this).build();

        // Ads are set up only when the splash request returned ad data and its native counter is
        // 1. A null counter skips this, which avoids unboxing null in the == comparison.
        if (SplashActivity.res_ads) {

            if (SplashActivity.adsModel.getNativeCounter() != null && SplashActivity.adsModel.getNativeCounter() == 1) {
                customInterstitialAds.loadInterstitialAds();
                // openads is static, so the app-open manager is created at most once while the
                // flag stays true, even if this activity is recreated.
                if (!SplashActivity.openads) {
                    SplashActivity.openads = true;
                    new AppOpenManager(this);
                }
            }

        }

        // Selection starts on Home, so the nav handlers always have a view to deselect.
        selectedNav = navHome;
        navHome.setSelected(true);

        // On recreation, the tag saved in onSaveInstanceState picks the fragment; otherwise the
        // home fragment is shown.
        if (savedInstanceState != null)
            replace_fragment_by_tag(savedInstanceState.getString("CUR_FRAG"));
        else
            replace_fragment(new MainFragment());

        // Each nav listener switches screens first and requests the interstitial afterwards.
        navHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHomeNavClicked(view);
                customInterstitialAds.ShowInterstitialAds();
            }
        });

        navModules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onModulesNavClicked(view);
                customInterstitialAds.ShowInterstitialAds();
            }
        });

        navMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoreNavClicked(view);
                customInterstitialAds.ShowInterstitialAds();
            }
        });

        if (Data.getSession(this).getOpenCount() == 3) {
            Data.getSession(this).isRated();
        }
    }


    public void onHomeNavClicked(View view) {
        DeviceUtils.smallVibe(this);

        selectedNav.setSelected(false);
        navHome.setSelected(true);
        selectedNav = navHome;

        replace_fragment(new MainFragment());
    }

    public void onModulesNavClicked(View view) {
        DeviceUtils.smallVibe(this);

        selectedNav.setSelected(false);
        navModules.setSelected(true);
        selectedNav = navModules;

        replace_fragment(new ModulesFragment());
    }

    public void onMoreNavClicked(View view) {
        switchToMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        Data.getSession(this).isRated();
        // Same ad conditions as onCreate. onStart has already run and cleared app, so on a first
        // start this returns open from 2 (set when SplashActivity is destroyed) to 1.
        if (SplashActivity.res_ads) {
            if (SplashActivity.adsModel.getNativeCounter() != null && SplashActivity.adsModel.getNativeCounter() == 1) {
                if (!SplashActivity.app) {
                    if (SplashActivity.open == 2) {
                        SplashActivity.open = 1;
                    }
                }

            }

        }

    }

    public void switchToMenu() {
        DeviceUtils.smallVibe(this);

        selectedNav.setSelected(false);
        navMore.setSelected(true);
        selectedNav = navMore;

        replace_fragment(new MenuFragment());
    }

    /**
     * Keeps one fragment per class, tagged with its simple class name. The current primary
     * fragment is hidden rather than removed, so its state survives. If a fragment with the same
     * tag exists, the passed instance is discarded and the existing one is shown; otherwise the
     * new one is added. Example: Home → Modules → Home adds MainFragment and ModulesFragment once
     * each, and the second Home call only shows the first MainFragment again.
     */
    public void replace_fragment(Fragment fragment) {
        String backStateName = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment curFrag = getSupportFragmentManager().getPrimaryNavigationFragment();

        Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(backStateName);

        // hide and show change only visibility, not lifecycle, so onPause and onResume are called
        // by hand to let the fragments react.
        if (curFrag != null) {
            curFrag.onPause();
            transaction.hide(curFrag);
        }

        if (fragment1 == null) {
            transaction.add(R.id.main_frame, fragment, backStateName);
        } else {
            transaction.show(fragment1);
            // Resumed by hand only once its view exists, so a fragment not yet laid out is not
            // resumed early.
            if (fragment1.getView() != null) {
                fragment1.onResume();
            }
            fragment = fragment1;
        }

        // Marking the shown fragment as primary lets the next switch and onSaveInstanceState find
        // it.
        transaction.setPrimaryNavigationFragment(fragment);
        transaction.commit();
    }

    /**
     * Turns a saved tag back into a fresh fragment. The strings match getSimpleName of the
     * fragment classes, and null or any unknown tag falls back to home.
     */
    public void replace_fragment_by_tag(String tag) {
        if (tag == null)
            replace_fragment(new MainFragment());
        else if (tag.equals("ModulesFragment"))
            replace_fragment(new ModulesFragment());
        else if (tag.equals("MenuFragment"))
            replace_fragment(new MenuFragment());
        else
            replace_fragment(new MainFragment());
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate through replace_fragment_by_tag.
        Fragment curFrag = getSupportFragmentManager().getPrimaryNavigationFragment();
        // With no primary fragment, no tag is saved; onCreate then receives null and shows home.
        if (curFrag != null)
            outState.putString("CUR_FRAG", curFrag.getTag());
    }

    @Override
    protected void onStart() {
        super.onStart();
        new InternetStateChecker.Builder(this).build();
        if (SplashActivity.res_ads) {
            if (SplashActivity.adsModel.getNativeCounter() != null && SplashActivity.adsModel.getNativeCounter() == 1) {
                // onResume depends on this flag having been cleared here first.
                if (SplashActivity.app) {
                    SplashActivity.app = false;
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // With counter 1, back opens the exit dialog instead of leaving. With another counter, it
        // behaves normally, as it does when res_ads is false or the counter is null.
        if (SplashActivity.res_ads && SplashActivity.adsModel.getNativeCounter() != null) {
            if (SplashActivity.adsModel.getNativeCounter() == 1) {
                Exit_dialog();
            } else {
                // Leaves normally, then shows an interstitial when the ad data's IronUserId is
                // "1".
                super.onBackPressed();
                if (SplashActivity.adsModel != null) {
                    if (SplashActivity.adsModel.getIronUserId().equals("1")) {
                        customInterstitialAds.ShowInterstitialAds();
                    }
                }
            }
        } else {
            super.onBackPressed();
        }


    }

    /**
     * Shows an exit dialog on a transparent window. On Yes with IronUserId "1", it sets exit_int
     * to 1 and shows an interstitial. With any other id, Yes opens ExitActivity, and with no ad
     * data it only dismisses. No just dismisses. The activity itself is not finished here.
     */
    private void Exit_dialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View layout = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        layout.setBackgroundDrawable(new BitmapDrawable());
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SplashActivity.adsModel != null) {
                    if (SplashActivity.adsModel.getIronUserId().equals("1")) {
                        SplashActivity.exit_int = 1;
                        customInterstitialAds.ShowInterstitialAds();
                    } else {
                        startActivity(new Intent(MainActivity.this, ExitActivity.class));
                    }
                }
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();

    }

}
