/*
 * Resets the app's static state before every test and gives subclasses helpers: run the main
 * looper, build and start an activity, wait for the next activity started, build an AdsModel
 * through Gson, write the two grant settings and read the stored configuration.
 */
package com.bm.dynamic_notch_2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bm.dynamic_notch_2.Ads_utils.AdsModel;
import com.bm.dynamic_notch_2.activities.SplashActivity;
import com.bm.dynamic_notch_2.data.Config;
import com.bm.dynamic_notch_2.data.Data;
import com.bm.dynamic_notch_2.data.PrefConfig;
import com.bm.dynamic_notch_2.notification.Window;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app keeps its state in statics, which outlive a test in Robolectric's sandbox: each test
 * starts from a fresh one.
 */
public abstract class AppTestBase {

    @Before
    public void resetApp() {
        // Drops the configuration held in Data, so a test begins without one unless it sets its
        // own.
        Data.setConfig(null);
        Window.listener = null;
        SplashActivity.res_ads = false;
        SplashActivity.adsModel = null;
        SplashActivity.exit_int = 0;
        SplashActivity.openads = false;
        // Every test thus starts with no ads answer, exit_int 0, openads false and app true.
        SplashActivity.app = true;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        // Robolectric's main looper is paused, so queued tasks such as posted callbacks run only
        // when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T setup(Class<T> screen) {
        // setup drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The class name of the next activity started, waiting for a network answer if need be. */
    protected static String nextStarted() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, because a network answer arrives off the
        // main thread and is handled only once the looper runs.
        for (int i = 0; i < 100; i++) {
            idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(50);
        }
        // Null after the wait means no activity was started.
        return null;
    }

    protected static AdsModel ads(Integer nativeCounter, String ironUserId) {
        // Goes through Gson like a server answer does; a null counter is written as JSON null and
        // stays null.
        return new Gson().fromJson("{\"nativeCounter\":" + nativeCounter + ",\"ironUserId\":\"" + ironUserId + "\"}", AdsModel.class);
    }

    /** Grants or withholds accessibility and notification access as the system records them. */
    protected static void grant(boolean accessibility, boolean notifications) {
        String pkg = app().getPackageName();
        // Entries use the flattened package/class form that Utils.isListed parses; an empty string
        // grants nothing.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                accessibility ? pkg + "/" + pkg + ".services.ForegroundService" : "");
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                notifications ? "other/.Listener:" + pkg + "/" + pkg + ".services.NotificationListener" : "");
    }

    /** The configuration as stored, not as cached. */
    protected static Config stored() {
        return PrefConfig.getInstance(app()).getConfig();
    }
}
