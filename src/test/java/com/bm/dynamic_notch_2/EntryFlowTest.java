/*
 * Drives the entry screens from the splash to the main screen against a MockWebServer, checking
 * where each outcome of the configuration request leads, how both offline dialogs behave, and what
 * each exit-dialog answer does. Every test gets its own server, and baseUrl points at it before
 * any activity builds a client. The exit outcomes depend on the ironUserId in the AdsModel that
 * each round sets on SplashActivity.
 */
package com.bm.dynamic_notch_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.bm.dynamic_notch_2.Ads_utils.ApiClient;
import com.bm.dynamic_notch_2.activities.ExitActivity;
import com.bm.dynamic_notch_2.activities.MainActivity;
import com.bm.dynamic_notch_2.activities.NotchActivity;
import com.bm.dynamic_notch_2.activities.SplashActivity;
import com.bm.dynamic_notch_2.activities.Start1Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class EntryFlowTest extends AppTestBase {

    /**
     * The success answer: counter 1 and an id that takes Yes straight out, without the
     * interstitial.
     */
    private static final String CONFIG = "{\"nativeCounter\":1,\"ironUserId\":\"0\"}";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws IOException {
        server.start();
        // Set before any activity starts because ApiClient reads baseUrl each time it builds a
        // client; the "/" path ends in the slash Retrofit requires.
        ApiClient.baseUrl = server.url("/").toString();
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    @Test
    public void configurationLeadsToStart1() throws Exception {
        server.enqueue(new MockResponse().setBody(CONFIG));
        setup(SplashActivity.class);
        // Success is expected to lead to Start1Activity, with res_ads set and the parsed counter
        // kept on SplashActivity.
        assertEquals(Start1Activity.class.getName(), nextStarted());
        assertTrue(SplashActivity.res_ads);
        assertEquals(Integer.valueOf(1), SplashActivity.adsModel.getNativeCounter());
        // takeRequest hands back the recorded request, so its multipart body can be checked
        // afterwards for a package_name part naming the app.
        String posted = server.takeRequest().getBody().readUtf8();
        assertTrue(posted.contains("name=\"package_name\"") && posted.contains("com.bm.dynamic_notch_2"));
    }

    @Test
    public void unknownPackageOrFailedRequestLeadsToMainWithoutAds() throws Exception {
        // One answer per loop round: a 404 first, then a connection dropped before any response.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        for (int i = 0; i < 2; i++) {
            // Set to true first, so the check below proves that the failure path clears it.
            SplashActivity.res_ads = true;
            setup(SplashActivity.class);
            assertEquals(MainActivity.class.getName(), nextStarted());
            assertFalse(SplashActivity.res_ads);
        }
    }

    @Test
    public void noNetworkShowsRetryThatGoesOnOnceOnline() throws Exception {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the splash is expected to show its offline dialog instead of
        // sending the request; online keeps the earlier info so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        setup(SplashActivity.class);
        Dialog offline = ShadowDialog.getLatestDialog();
        View retry = offline.findViewById(R.id.retry_1);
        // On the splash's dialog the retry button is shown; the dialog tested further down hides
        // it.
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Retrying while still offline leaves a dialog up and sends nothing to the server.
        assertEquals(0, server.getRequestCount());

        // Queued before going online, so the retry that follows finds an answer waiting.
        server.enqueue(new MockResponse().setBody(CONFIG));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ShadowDialog.getLatestDialog().findViewById(R.id.retry_1).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Start1Activity.class.getName(), nextStarted());
    }

    @Test
    public void start1OpensTheNotchScreen() throws Exception {
        // Start1 is started directly, so the configuration the splash would leave behind is set by
        // hand.
        SplashActivity.res_ads = true;
        SplashActivity.adsModel = ads(1, "0");
        setup(Start1Activity.class).findViewById(R.id.start1).performClick();
        assertEquals(NotchActivity.class.getName(), nextStarted());
    }

    @Test
    public void notchScreenOpensMain() throws Exception {
        setup(NotchActivity.class).findViewById(R.id.notch).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void backOnStart1AsksBeforeExiting() throws Exception {
        exitDialogOutcomes(Start1Activity.class);
    }

    @Test
    public void backOnMainAsksBeforeExiting() throws Exception {
        exitDialogOutcomes(MainActivity.class);
    }

    /** Yes with id "1" goes through the interstitial, Yes with another id straight out, No stays. */
    private void exitDialogOutcomes(Class<? extends Activity> screen) throws Exception {
        // Three rounds per screen: ids "1" and "0" press Yes, and "no" presses No.
        for (String answer : new String[]{"1", "0", "no"}) {
            // Reset every round, because the "1" round leaves exit_int at 1 and
            // ShowInterstitialAds reads it.
            SplashActivity.exit_int = 0;
            SplashActivity.res_ads = true;
            SplashActivity.adsModel = ads(1, answer);
            Activity activity = setup(screen);
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(answer.equals("no") ? R.id.no : R.id.yes).performClick();
            assertFalse(dialog.isShowing());
            // Only id "1" is expected to set exit_int to 1, the value
            // CustomInterstitialAds.ShowInterstitialAds needs before it starts ExitActivity; id
            // "0" must reach ExitActivity with exit_int still 0.
            assertEquals(answer.equals("1") ? 1 : 0, SplashActivity.exit_int);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (answer.equals("no")) {
                assertNull(next);
            } else {
                assertEquals(ExitActivity.class.getName(), next.getComponent().getClassName());
            }
        }
    }

    @Test
    public void withoutACounterOrConfigurationTheScreensOpenAndBackLeavesMain() {
        // One round with a configuration whose counter is null, and one with no configuration at
        // all.
        for (boolean configured : new boolean[]{true, false}) {
            SplashActivity.res_ads = configured;
            SplashActivity.adsModel = configured ? ads(null, "0") : null;
            setup(Start1Activity.class);
            MainActivity main = setup(MainActivity.class);
            main.onBackPressed();
            // Back is expected to finish MainActivity in both rounds, without waiting on an exit
            // dialog.
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void losingTheNetworkShowsOneDialogUntilItComesBack() {
        MainActivity main = setup(MainActivity.class);
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A broadcast reaches receivers registered for CONNECTIVITY_ACTION only once idle runs the
        // looper.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // ShadowDialog keeps every dialog shown during the test, so a count of one proves no
        // second dialog appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.retry_1).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The same dialog object is checked, so it must have been dismissed rather than replaced.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitActivityClosesTheApp() {
        // finishAffinity inside onCreate leaves the activity finishing before setup returns.
        assertTrue(setup(ExitActivity.class).isFinishing());
    }
}
