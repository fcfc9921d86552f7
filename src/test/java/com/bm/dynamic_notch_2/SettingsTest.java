/*
 * Covers the main screen's tabs, the service switch and its permission gates, notch style and
 * position, the module switches, feedback mail, the permissions screen and PrefConfig storage.
 * Each test starts from AppTestBase's reset and uses Robolectric shadows in place of system
 * settings, started activities and services, windows and toasts. Most assertions read the
 * configuration back through stored(), so they check what reached preferences rather than what the
 * screen holds.
 */
package com.bm.dynamic_notch_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bm.dynamic_notch_2.activities.MainActivity;
import com.bm.dynamic_notch_2.activities.PermissionsActivity;
import com.bm.dynamic_notch_2.data.Config;
import com.bm.dynamic_notch_2.data.Data;
import com.bm.dynamic_notch_2.data.PrefConfig;
import com.bm.dynamic_notch_2.dialogs.AccessDialog;
import com.bm.dynamic_notch_2.dialogs.FeedbackDialog;
import com.bm.dynamic_notch_2.dialogs.ServiceStartedDialog;
import com.bm.dynamic_notch_2.models.Notch;
import com.bm.dynamic_notch_2.notification.Window;
import com.bm.dynamic_notch_2.services.ForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Idles first so that pending fragment transactions commit; otherwise findFragmentByTag can
     * return null and getView throws.
     */
    private static View tab(MainActivity main, String tag) {
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void tabsAddEachFragmentOnceAndRecreationKeepsTheTab() {
        // Kept as a controller so the activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        FragmentManager fragments = main.getSupportFragmentManager();
        // The home tab's menu button is expected to switch tabs as the bar's More entry does,
        // marking nav_more selected.
        tab(main, "MainFragment").findViewById(R.id.menu).performClick();
        idle();
        Fragment home = fragments.findFragmentByTag("MainFragment");
        // The previous tab is hidden, not removed.
        assertTrue(home.isHidden());
        assertTrue(fragments.findFragmentByTag("MenuFragment").isVisible());
        assertTrue(main.findViewById(R.id.nav_more).isSelected());

        main.findViewById(R.id.nav_modules).performClick();
        idle();
        assertTrue(fragments.findFragmentByTag("ModulesFragment").isVisible());
        main.findViewById(R.id.nav_home).performClick();
        idle();
        // assertSame shows that the home fragment was shown again, not replaced by a new instance.
        assertSame(home, fragments.findFragmentByTag("MainFragment"));
        assertTrue(home.isVisible());
        assertFalse(main.findViewById(R.id.nav_modules).isSelected());

        main.findViewById(R.id.nav_modules).performClick();
        // After recreation the fragments come back from saved state: the last tab chosen stays
        // visible and home stays hidden.
        controller.recreate();
        idle();
        FragmentManager restored = controller.get().getSupportFragmentManager();
        assertTrue(restored.findFragmentByTag("ModulesFragment").isVisible());
        assertTrue(restored.findFragmentByTag("MainFragment").isHidden());
    }

    @Test
    public void serviceSwitchFollowsTheGrants() {
        MainActivity main = setup(MainActivity.class);
        View home = tab(main, "MainFragment");
        View toggle = home.findViewById(R.id.service_state_c);
        SwitchCompat serviceSwitch = home.findViewById(R.id.service_state);
        View locker = home.findViewById(R.id.service_config_locker);

        // With nothing granted, the tap is expected to open PermissionsActivity and leave the
        // switch off.
        toggle.performClick();
        assertEquals(PermissionsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(serviceSwitch.isChecked());

        // Notification access alone makes haveAllPermissions return ACC; the expected answer is
        // AccessDialog.
        grant(false, true);
        toggle.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccessDialog);
        assertFalse(serviceSwitch.isChecked());

        // Accessibility alone gives NOTIF, and the tap is expected to open the notification
        // listener settings.
        grant(true, false);
        toggle.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(serviceSwitch.isChecked());

        // With both grants held, the tap turns the service on, stores the flag and hides the
        // locker over the settings.
        grant(true, true);
        toggle.performClick();
        assertTrue(serviceSwitch.isChecked());
        assertTrue(stored().isServiceEnabled());
        assertEquals(View.GONE, locker.getVisibility());

        while (shadowOf(main).getNextStoppedService() != null) ;
        // The loop above drains earlier stopped-service records, so the record read below comes
        // from this tap.
        serviceSwitch.performClick();
        assertFalse(stored().isServiceEnabled());
        assertEquals(View.VISIBLE, locker.getVisibility());
        assertEquals(ForegroundService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void notchStyleIsStoredWithItsPlaceResetAndTheOverlayRebuilt() {
        List<String> moves = new ArrayList<>();
        View home = tab(setup(MainActivity.class), "MainFragment");
        // Set after setup so that only the moves made by style changes are recorded, each as
        // "x,y".
        Window.listener = (x, y) -> moves.add(x + "," + y);
        home.findViewById(R.id.notch_style_2).performClick();
        assertTrue(home.findViewById(R.id.notch_style_2).isSelected());
        assertFalse(home.findViewById(R.id.notch_style_1).isSelected());
        Config config = stored();
        assertEquals(Notch.STYLE2, config.getNotchStyle());
        // A new style stores -1 for both coordinates, resetting the saved place.
        assertEquals(-1, config.getNotchX());
        assertEquals(-1, config.getNotchY());
        // Picking the style already chosen must not rebuild the overlay: of three clicks only two
        // change the style, so two moves are expected.
        home.findViewById(R.id.notch_style_2).performClick();
        home.findViewById(R.id.notch_style_1).performClick();
        assertEquals(Notch.STYLE1, stored().getNotchStyle());
        assertEquals(List.of("-1000,-1000", "-1000,-1000"), moves);
    }

    @Test
    public void arrowsMoveTheOverlaySavedOnPauseAndResetRecentres() {
        grant(true, true);
        // The stored flag is what ForegroundService.show checks before building its Window.
        Data.getSession(app()).setServiceEnabled(true);
        // startCommand runs onStartCommand, which builds the window, since create alone does not
        // connect an accessibility service.
        Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);
        idle();
        // The first view added to the window manager is taken as the notch; its LayoutParams
        // object is the one later moves change, so they show through place.
        View notch = ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(WindowManager.class))).getViews().get(0);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) notch.getLayoutParams();
        assertEquals(85, place.x);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View home = tab(controller.get(), "MainFragment");
        // Right twice and left once net one step right, 85 + 2 - 1 = 86; bottom once takes y from
        // -75 to -74, as the reset below shows.
        home.findViewById(R.id.pos_right).performClick();
        home.findViewById(R.id.pos_right).performClick();
        home.findViewById(R.id.pos_left).performClick();
        home.findViewById(R.id.pos_bottom).performClick();
        assertEquals(86, ((SeekBar) home.findViewById(R.id.seek_x)).getProgress());
        assertEquals(86, place.x);
        assertEquals(-74, place.y);
        // Two steps up from -74 give -76.
        home.findViewById(R.id.pos_top).performClick();
        home.findViewById(R.id.pos_top).performClick();
        assertEquals(-76, place.y);
        // The stored y still reads -75: moves stay in memory until the screen pauses.
        assertEquals(-75, stored().getNotchY());
        controller.pause();
        // Pausing stores the current place, 86 and -76.
        assertEquals(86, stored().getNotchX());
        assertEquals(-76, stored().getNotchY());

        controller.resume();
        // Reset goes back to 85 and -75, where the overlay started, stores x at once and moves the
        // x slider with it.
        home.findViewById(R.id.pos_reset).performClick();
        assertEquals(85, place.x);
        assertEquals(-75, place.y);
        assertEquals(85, stored().getNotchX());
        assertEquals(85, ((SeekBar) home.findViewById(R.id.seek_x)).getProgress());
    }

    @Test
    public void moduleSwitchesShowAndSaveTheirFlags() {
        // Call is off in the configuration handed to Data, so the switch states must come from
        // that configuration.
        Config config = Config.defaultConfig();
        config.setCoreCall(false);
        Data.setConfig(config);
        MainActivity main = setup(MainActivity.class);
        main.findViewById(R.id.nav_modules).performClick();
        View modules = tab(main, "ModulesFragment");
        int[] ids = {R.id.music_switch, R.id.call_switch, R.id.notif_switch, R.id.battery_switch};
        boolean[] shown = {true, false, true, true};
        for (int i = 0; i < ids.length; i++) {
            SwitchCompat module = modules.findViewById(ids[i]);
            assertEquals(shown[i], module.isChecked());
            // Each click flips its module, so every stored flag ends opposite to its start.
            module.performClick();
        }
        Config saved = stored();
        assertFalse(saved.isCoreMusic());
        assertTrue(saved.isCoreCall());
        assertFalse(saved.isCoreNotif());
        assertFalse(saved.isCoreBat());
    }

    @Test
    public void feedbackNeedsAMessageAndMailsItWithTheDeviceInfo() {
        MainActivity main = setup(MainActivity.class);
        main.findViewById(R.id.nav_more).performClick();
        tab(main, "MenuFragment").findViewById(R.id.feedback).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog);
        // Sending with an empty message keeps the dialog open and starts nothing.
        feedback.findViewById(R.id.send).performClick();
        assertTrue(feedback.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.message)).setText("Love it");
        feedback.findViewById(R.id.send).performClick();
        // With a message, send opens a chooser that wraps the mail intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The mail text is the message, a blank line, then an [Info] block.
        assertTrue(text.startsWith("Love it\n\n[Info]"));
        assertFalse(feedback.isShowing());
    }

    @Test
    public void permissionsScreenExplainsFirstThenOpensTheSystemScreens() {
        PermissionsActivity screen = setup(PermissionsActivity.class);
        // With nothing granted, the row's switch starts off.
        assertFalse(((SwitchCompat) screen.findViewById(R.id.draw_over)).isChecked());
        // Tapping a row shows AccessDialog first; only its positive button opens the system
        // screen.
        screen.findViewById(R.id.draw_over_c).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccessDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        screen.findViewById(R.id.perm_notif_c).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent notifications = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, notifications.getAction());
        // The notification settings intent carries FLAG_ACTIVITY_NEW_TASK, as DataIntent.open sets
        // it.
        assertTrue((notifications.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        screen.findViewById(R.id.perm_bo_c).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // checkActivities(true) makes starting an intent that no activity resolves throw
        // ActivityNotFoundException, so the second tap takes the failure path and a
        // per_grant_error toast is expected.
        shadowOf(app()).checkActivities(true);
        screen.findViewById(R.id.perm_bo_c).performClick();
        assertEquals(app().getString(R.string.per_grant_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantsNewlyHeldOnReturnStartTheService() {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity screen = controller.get();
        // The grants change while the screen is up, and pausing then resuming makes it read them
        // again.
        grant(true, true);
        shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        controller.pause().resume();
        assertTrue(((SwitchCompat) screen.findViewById(R.id.draw_over)).isChecked());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.perm_notif)).isChecked());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.perm_bo)).isChecked());
        assertTrue(stored().isServiceEnabled());
        // The first resume with all grants held stores the flag, starts ForegroundService and
        // shows ServiceStartedDialog.
        assertEquals(ForegroundService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServiceStartedDialog);

        controller.pause().resume();
        // A second resume with nothing newly held starts no service.
        assertNull(shadowOf(screen).getNextStartedService());
        screen.findViewById(R.id.perm_notif_c).performClick();
        // A granted row opens its system screen directly, with no dialog first.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void prefConfigStoresDefaultsOnFirstReadAndReadsStoredJsonBack() {
        // config_id and CONF are the preference file and key that PrefConfig is expected to use.
        SharedPreferences prefs = app().getSharedPreferences("config_id", Context.MODE_PRIVATE);
        Config first = PrefConfig.getInstance(app()).getConfig();
        assertTrue(first.isCoreMusic());
        // The first read with nothing stored writes the defaults back.
        assertNotNull(prefs.getString("CONF", null));
        first.setNotchX(42);
        PrefConfig.getInstance(app()).saveConfig(first);
        assertEquals(42, PrefConfig.getInstance(app()).getConfig().getNotchX());

        // commit writes at once, so the next read sees this JSON.
        prefs.edit().putString("CONF", "{\"coreMusic\":true}").commit();
        Config older = PrefConfig.getInstance(app()).getConfig();
        assertEquals(Notch.STYLE1, older.getNotchStyle());
        // A field missing from the stored JSON is expected to read as STYLE1 or false.
        assertFalse(older.isCoreCall());
    }
}
