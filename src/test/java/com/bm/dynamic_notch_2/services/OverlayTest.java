/*
 * Robolectric tests for the overlay that ForegroundService builds as a Window once connected. Each
 * test enables the service in a fresh default config and connects it. It then drives the overlay
 * through Window.listener, media sessions registered with the shadow MediaSessionManager,
 * notifications handed straight to NotificationListener, and power and phone-state broadcasts.
 * Results are read from layout params, visibility, text and whether a view is attached to a
 * window. Timed hiding is checked by advancing the paused main looper's clock instead of sleeping,
 * except for the call timer, which needs real time.
 */
package com.bm.dynamic_notch_2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.dynamic_notch_2.AppTestBase;
import com.bm.dynamic_notch_2.R;
import com.bm.dynamic_notch_2.data.Config;
import com.bm.dynamic_notch_2.data.Data;
import com.bm.dynamic_notch_2.models.Notch;
import com.bm.dynamic_notch_2.notification.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTransportControls;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest extends AppTestBase {

    /**
     * The tests change this object after Data.setConfig and expect the service to see the change,
     * both before connect() and while it runs.
     */
    private Config config;
    /**
     * Kept so a test can send further commands to the same service or destroy it; each call to
     * connect() replaces it.
     */
    private ServiceController<ForegroundService> controller;

    @Before
    public void enableService() {
        // Runs before every test, so no test sees switches or positions left over from another.
        config = Config.defaultConfig();
        config.setServiceEnabled(true);
        Data.setConfig(config);
    }

    /** Sets the service up and connects it, as the system does once accessibility is on. */
    private Window connect() {
        // create() runs only onCreate, so the connect step is invoked by hand, and idling flushes
        // any work it posted to the main looper before the window is read.
        controller = Robolectric.buildService(ForegroundService.class).create();
        controller.get().onServiceConnected();
        idle();
        return controller.get().window;
    }

    private static WindowManager.LayoutParams place(Window window) {
        return (WindowManager.LayoutParams) window.container.getLayoutParams();
    }

    /**
     * A view has a window token only while it is attached to a window, so this tells whether it
     * was added to the WindowManager, independent of its visibility flag.
     */
    private static boolean shown(View overlay) {
        return overlay.getWindowToken() != null;
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task due within that span, so
     * delayed hides fire without real waiting.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Builds a controller for a throwaway session and overrides its package, state (position 0,
     * speed 1) and metadata through the shadow; the 245000 ms duration is 245 s, which the preview
     * test expects as "4:05".
     */
    private static MediaController player(String app, int state, String title) {
        MediaController player = new MediaController(app(), new MediaSession(app(), app).getSessionToken());
        shadowOf(player).setPackageName(app);
        shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(state, 0, 1).build());
        shadowOf(player).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 245000)
                .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .build());
        return player;
    }

    /**
     * Posts as this app with id 1 on the "chat" channel; a non-null token is stored as the
     * media-session extra, which the banner test expects to suppress the banner.
     */
    private static void post(String title, int priority, MediaSession.Token token) {
        Notification notification = new Notification.Builder(app(), "chat")
                .setContentTitle(title)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setPriority(priority)
                .build();
        if (token != null) {
            notification.extras.putParcelable(Notification.EXTRA_MEDIA_SESSION, token);
        }
        // setupService creates the listener, and the notification is delivered directly to it
        // without going through the system.
        Robolectric.setupService(NotificationListener.class).onNotificationPosted(new StatusBarNotification(
                app().getPackageName(), null, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0));
    }

    private static void phone(String state) {
        // Idles after the broadcast so the registered receivers have run before the caller
        // asserts.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle();
    }

    @Test
    public void connectedServiceShowsOneNotchAtItsSavedPlaceUntilDestroyed() {
        config.setNotchX(40);
        config.setNotchY(-20);
        Window window = connect();
        assertEquals(View.VISIBLE, window.container.getVisibility());
        assertTrue(shown(window.container));
        assertEquals(40, place(window).x);
        assertEquals(-20, place(window).y);
        // A second start command must reuse the Window built on connect rather than create
        // another.
        controller.startCommand(0, 1);
        assertSame(window, controller.get().window);

        // Changing qualifiers alone does not notify the service, so onConfigurationChanged is
        // called by hand with the new configuration.
        RuntimeEnvironment.setQualifiers("+land");
        controller.get().onConfigurationChanged(app().getResources().getConfiguration());
        assertEquals(window.szWindow.x, Data.getSession(app()).getNotchX());

        // Destroying must detach the overlay, clear the static listener and unregister the power
        // receiver.
        controller.destroy();
        assertFalse(shown(window.container));
        assertNull(Window.listener);
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)));

        // With the service switched off, connecting builds no window at all.
        config.setServiceEnabled(false);
        assertNull(connect());
    }

    @Test
    public void savedPlaceOffTheScreenIsReplacedByTheCentredDefault() {
        config.setNotchX(5000);
        Window window = connect();
        // The expected x is the centred default, (320 - 150) / 2 = 85, for a 150-wide notch on a
        // 320-wide screen; y falls back to -75.
        assertEquals((320 - 150) / 2, place(window).x);
        assertEquals(-75, place(window).y);
        // The default also replaces the saved value, so 85 is what is read back instead of 5000.
        assertEquals(85, stored().getNotchX());
    }

    @Test
    public void listenerMovesClampsResetsAndRestyles() {
        Window window = connect();
        // x = 1000 is clamped to the right edge, 320 - 150 = 170, while y = 10 is kept as given.
        Window.listener.onSet(1000, 10);
        assertEquals(320 - 150, place(window).x);
        assertEquals(10, place(window).y);
        // Negative values are not clamped to 0 here but reset to the default place (85, -75),
        // which is saved as well.
        Window.listener.onSet(-100, -100);
        assertEquals(85, place(window).x);
        assertEquals(-75, stored().getNotchY());

        View first = window.container;
        // The style change takes effect only on the next onSet, which is expected to detach the
        // old container and attach a new one 200 wide.
        config.setNotchStyle(Notch.STYLE2);
        Window.listener.onSet(-1000, -1000);
        idle();
        assertFalse(shown(first));
        assertNotSame(first, window.container);
        assertEquals(200, window.container.findViewById(R.id.container).getWidth());
        assertTrue(shown(window.container));
    }

    @Test
    public void playingSessionShowsItsArtAndThePreviewDrivesIt() {
        MediaController player = player("com.music", PlaybackState.STATE_PLAYING, "Song");
        // The session is registered before connecting, so the disc art must be set up from the
        // sessions already active at connect time.
        shadowOf(app().getSystemService(MediaSessionManager.class)).addController(player);
        Window window = connect();
        ImageView disc = window.container.findViewById(R.id.disc);
        assertEquals(View.VISIBLE, disc.getVisibility());
        assertNotNull(disc.getDrawable());

        window.container.performClick();
        idle();
        assertTrue(shown(window.musicPreview));
        assertEquals("Song", ((TextView) window.musicPreview.findViewById(R.id.music_title)).getText().toString());
        assertEquals("Artist", ((TextView) window.musicPreview.findViewById(R.id.music_author)).getText().toString());
        assertEquals("4:05", ((TextView) window.musicPreview.findViewById(R.id.music_time_max)).getText().toString());
        // The shadow records the last transport action, so each button click can be checked
        // against the controls of this player.
        ShadowTransportControls controls = Shadow.extract(player.getTransportControls());
        window.musicPreview.findViewById(R.id.music_pause).performClick();
        assertEquals(PlaybackState.ACTION_PAUSE, controls.getLastPerformedAction());
        window.musicPreview.findViewById(R.id.music_previous).performClick();
        assertEquals(PlaybackState.ACTION_SKIP_TO_PREVIOUS, controls.getLastPerformedAction());
        window.musicPreview.findViewById(R.id.music_next).performClick();
        assertEquals(PlaybackState.ACTION_SKIP_TO_NEXT, controls.getLastPerformedAction());

        // Clicking the preview itself closes it; within 1000 ms it must be detached and the notch
        // visible again.
        window.musicPreview.performClick();
        wait(1000);
        assertFalse(shown(window.musicPreview));
        assertEquals(View.VISIBLE, window.container.getVisibility());
    }

    @Test
    public void pausedSessionOfAnotherAppDoesNotReplaceTheShownTrack() throws Exception {
        Window window = connect();
        shadowOf(app().getSystemService(MediaSessionManager.class)).addController(player("com.music", PlaybackState.STATE_PLAYING, "First"));
        // The private method is called by reflection to feed a session change directly, without a
        // real session callback.
        Method update = Window.class.getDeclaredMethod("updateMusicState", MediaController.class);
        update.setAccessible(true);
        // A paused session from another package must not displace the track shown, so the preview
        // opened next still reads "First".
        update.invoke(window, player("com.other", PlaybackState.STATE_PAUSED, "Other"));
        window.container.performClick();
        idle();
        TextView title = window.musicPreview.findViewById(R.id.music_title);
        assertEquals("First", title.getText().toString());
        // A paused update from the package already shown does replace the track, and the open
        // preview's title changes at once.
        update.invoke(window, player("com.music", PlaybackState.STATE_PAUSED, "Same app"));
        assertEquals("Same app", title.getText().toString());
    }

    @Test
    public void notificationBannersFollowPriorityTitleAndTheModuleSwitch() {
        Window window = connect();
        View banner = window.container.findViewById(R.id.container_notif);
        // Low priority, a null title and a media-session token are each expected to leave the
        // banner hidden.
        post("Low", Notification.PRIORITY_LOW, null);
        post(null, Notification.PRIORITY_HIGH, null);
        post("Media", Notification.PRIORITY_DEFAULT, new MediaSession(app(), "media").getSessionToken());
        assertEquals(View.GONE, banner.getVisibility());

        post("Hello", Notification.PRIORITY_DEFAULT, null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Hello", ((TextView) window.container.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, window.container.findViewById(R.id.not_ic).getVisibility());
        // The banner must be hidden again within 4500 ms of the post.
        wait(4500);
        assertEquals(View.GONE, banner.getVisibility());

        // With the notification module off, even a post that showed the banner before is ignored.
        config.setCoreNotif(false);
        post("Hello", Notification.PRIORITY_DEFAULT, null);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void chargingShowsTheLevelForFourSecondsUnlessSwitchedOff() {
        Window window = connect();
        // The level comes from the sticky battery intent, so it must be in place before the
        // power-connected broadcast.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertTrue(shown(window.batteryContainer));
        assertEquals("57%", ((TextView) window.batteryContainer.findViewById(R.id.level)).getText().toString());
        // The level view is expected to be gone within 5000 ms.
        wait(5000);
        assertFalse(shown(window.batteryContainer));

        config.setCoreBat(false);
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertFalse(shown(window.batteryContainer));
    }

    @Test
    public void callShowsARunningTimerAndBlocksBannersUntilIdle() throws InterruptedException {
        Window window = connect();
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(shown(window.callContainer));
        // Real time is slept rather than looper time, and after 300 ms the timer is expected to
        // read "0:01".
        Thread.sleep(300);
        idle();
        assertEquals("0:01", ((TextView) window.callContainer.findViewById(R.id.timer)).getText().toString());
        // A high-priority post during the call must not open the banner.
        post("During the call", Notification.PRIORITY_HIGH, null);
        assertEquals(View.GONE, window.container.findViewById(R.id.container_notif).getVisibility());

        phone(TelephonyManager.EXTRA_STATE_IDLE);
        wait(1000);
        assertFalse(shown(window.callContainer));

        // A second call restarts the timer, so after the same 300 ms it shows the same "0:01" as
        // the first.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        Thread.sleep(300);
        idle();
        assertEquals("the next call counts from 0", "0:01", ((TextView) window.callContainer.findViewById(R.id.timer)).getText().toString());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        wait(1000);

        // With the call module off, going off-hook shows nothing.
        config.setCoreCall(false);
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(shown(window.callContainer));
    }
}
