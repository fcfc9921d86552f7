/*
 * Shows a movable "notch" overlay and three temporary full-width panels for music, charging and
 * calls, all added through WindowManager as accessibility overlays. Events come in from three
 * sources: media sessions from MediaSessionManager, notifications passed on by
 * NotificationListener's callback, and one BroadcastReceiver for phone-state and power-connected
 * intents. These lead to updateMusicState, showNotif, showCall/hideCall and showBatteryCharging.
 * While a panel is shown, the notch is hidden and the panel uses the notch's vertical offset.
 * x_init_margin and y_init_margin hold the notch position, which places the panels and picks
 * animation pivots, while controller and currentMusic hold the tracked media session. The static
 * listener moves the notch, resets it, or rebuilds everything with close() followed by build().
 */
package com.bm.dynamic_notch_2.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bm.dynamic_notch_2.R;
import com.bm.dynamic_notch_2.data.Data;
import com.bm.dynamic_notch_2.models.MyMedia;
import com.bm.dynamic_notch_2.services.NotificationListener;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Window {
    /**
     * The one WindowManager used to add, move and remove all four overlay views.
     */
    public WindowManager windowManager;
    //Parent container layout
    public RelativeLayout container;
    /**
     * The media session shown in the notch. It stays null until updateMusicState succeeds,
     * showMusicPreview does nothing while it is null, and close() clears it.
     */
    public MediaController controller;

    /**
     * Inflated once in build but attached only while shown; a non-null getWindowToken() is the
     * "currently shown" test that the show and hide methods use.
     */
    public RelativeLayout musicPreview;

    /**
     * Charging panel, attached by showBatteryCharging and removed when its exit animation ends.
     */
    public RelativeLayout batteryContainer;

    /**
     * Call panel; while it is attached, music updates and notification popups are ignored.
     */
    public RelativeLayout callContainer;

    /**
     * Notch size taken from the first layout pass in build; statusBarHeight is set to a fixed 100
     * there and is separate from getStatusBarHeight().
     */
    public static int notchHeight, notchWidth, statusBarHeight;


    /**
     * Album-art disc inside the notch, spun by R.anim.rotate while music plays.
     */
    private ImageView musicArtImg;
    /**
     * Equalizer-style animation in the notch, played or paused with the track's state.
     */
    private LottieAnimationView lottieView;

    //Other params
    private WindowManager.LayoutParams notchParams, callParams, batteryParams, musicParams;

    /**
     * Entry time in ms for the music preview and the call panel.
     */
    private static int ANIM_DURATION = 350;
    /**
     * Longer entry time for the bouncing battery panel.
     */
    private static int ANIM_DURATION_B = 700;
    /**
     * Exit time for the music preview; battery and call panels use this minus 100, i.e. 200 ms.
     */
    private static int ANIM_DURATION_EXIT = 300;
    /**
     * Snapshot of the shown track: title, artist, duration, art, package and playback state;
     * isSame compares title and state against it.
     */
    private MyMedia currentMusic;
    private Context context;

    /**
     * Everything is built at once; the window type used in build is an accessibility overlay,
     * which the platform only accepts from an accessibility service context.
     */
    public Window(Context context) {
        build(context);
    }

    private static String TAG = "BABABA";
    /**
     * Timer running CallTimerTask while the call panel is up; hideCall and close cancel it and set
     * it to null.
     */
    private Timer callTimer;
    /**
     * Seconds shown on the call panel, reset to 0 in showCall and advanced on the Timer thread by
     * CallTimerTask.
     */
    public int callTime = 0;

    /**
     * Inflates all views, adds only the notch, places it once its size is known, then hooks up the
     * position listener, media sessions, notifications and the broadcast receiver. Calling it
     * again without close() would add a second set of views and receivers.
     */
    private void build(Context context) {
        this.context = context;
        //Setting the window manager and inflater
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // szWindow is a field initialised before the constructor body runs, so it is safe to fill
        // here; onConfigurationChanged and the move animations read it later.
        windowManager.getDefaultDisplay().getSize(szWindow);

        //Inflating and configuring the parent container
        container = (RelativeLayout) inflater.inflate(Data.getSession(context).getNotchStyle().getRoot(), null);
        // WRAP_CONTENT so the window is only as big as the notch. NOT_FOCUSABLE keeps key input
        // with the app underneath, LAYOUT_NO_LIMITS lets y go negative over the status bar, and
        // SHOW_WHEN_LOCKED keeps it on the lock screen.
        notchParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_BLUR_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y plain pixel offsets from the top-left corner, the same
        // frame as the saved coordinates.
        notchParams.gravity = Gravity.TOP | Gravity.START;
        musicArtImg = container.findViewById(R.id.disc);
        lottieView = container.findViewById(R.id.lottie);

        //Add the view to the window
        windowManager.addView(container, notchParams);
        // Kept invisible until the posted block below has placed it, so it never flashes at the
        // wrong spot.
        container.setVisibility(View.INVISIBLE);

        // Posted so it runs after the first layout pass, when getWidth and getHeight return the
        // measured size instead of 0.
        container.post(() -> {
            //Start from the saved position
            int notchX = Data.getSession(context).getNotchX();
            int notchY = Data.getSession(context).getNotchY();

            notchHeight = container.getHeight();
            notchWidth = container.getWidth();

            // Only used to bound how far above the top the saved y may be: anything below -105 is
            // rejected.
            statusBarHeight = 100;

            int scrWidth = windowManager.getDefaultDisplay().getWidth();
            int scrHeight = windowManager.getDefaultDisplay().getHeight();
            // Example: screen 1080 wide, notch 300 wide, saved x = -5 fails the check, so x
            // becomes 1080/2 - 300/2 = 390 and y becomes -75. A saved y of -106 also fails, since
            // it is below -100 - 5.
            if (
                    notchX < 0 ||
                            notchY < -statusBarHeight - 5 ||
                            notchX >= scrWidth ||
                            notchY >= scrHeight
            ) {
                int xpos = scrWidth / 2 - container.getWidth() / 2;
                // -75 pushes the notch partly above the top edge, which works only because of
                // FLAG_LAYOUT_NO_LIMITS.
                int ypos = -75;
                Data.getSession(context).setNotchY(ypos);
                Data.getSession(context).setNotchX(xpos);
                // The corrected spot is saved, so the next build starts from a valid position.
                Data.save(context);
                notchX = xpos;
                notchY = ypos;
            }

            //Update the x and y position
            notchParams.x = notchX;
            notchParams.y = notchY;

            // The margins mirror notchParams so the panels (y) and getAnmPoint (x) can follow the
            // notch.
            x_init_margin = notchX;
            y_init_margin = notchY;
            windowManager.updateViewLayout(container, notchParams);
            container.setVisibility(View.VISIBLE);
        });

        // Inflated now but only attached in showMusicPreview.
        musicPreview = (RelativeLayout) inflater.inflate(Data.getSession(context).getNotchStyle().getMusicPreview(), null);
        // MATCH_PARENT width makes the preview span the screen; its y is copied from the notch
        // each time it is shown, and x stays 0.
        musicParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_BLUR_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        musicParams.gravity = Gravity.TOP | Gravity.START;


        // Same layout parameters as the music preview; attached only during showBatteryCharging.
        batteryContainer = (RelativeLayout) inflater.inflate(Data.getSession(context).getNotchStyle().getBatteryCharging(), null);
        batteryParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_BLUR_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        batteryParams.gravity = Gravity.TOP | Gravity.START;

        // Same layout parameters again; attached from showCall until hideCall's animation ends.
        callContainer = (RelativeLayout) inflater.inflate(Data.getSession(context).getNotchStyle().getCallTimer(), null);
        callParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_BLUR_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        callParams.gravity = Gravity.TOP | Gravity.START;


        // (-1000, -1000) rebuilds the window, (-100, -100) resets to the default position
        setListener((x_cord_now, y_cord_now) -> {
            // Margins are set first even for the two special values; both special branches
            // overwrite or rebuild them anyway.
            x_init_margin = x_cord_now;
            y_init_margin = y_cord_now;

            // close() must come first: it removes the old views, timers, session listener and
            // receiver before build adds new ones, and build also sets the static listener again
            // after close cleared it.
            if (x_cord_now == -1000 && y_cord_now == -1000) {
                close();
                build(context);
            } else if(x_cord_now == -100 && y_cord_now == -100){
                // Same default spot as in the first layout: centred horizontally, 75 px above the
                // top.
                y_init_margin = -75;
                x_init_margin = windowManager.getDefaultDisplay().getWidth() / 2 - container.getWidth() / 2;
                Data.getSession(context).setNotchY(y_init_margin);
                Data.getSession(context).setNotchX(x_init_margin);
                Data.save(context);
                notchParams.x = x_init_margin;
                notchParams.y = y_init_margin;
                // Moves the notch at once; the new spot is also saved above so later builds use
                // it.
                windowManager.updateViewLayout(container, notchParams);
            } else {


                // Right-edge clamp. Example: screen 1080, notch 300, requested x = 900 becomes
                // 780, so the notch stays fully on screen.
                if (x_cord_now > windowManager.getDefaultDisplay().getWidth() - container.getWidth())
                    x_init_margin = windowManager.getDefaultDisplay().getWidth() - container.getWidth();

                // Left-edge clamp; y is passed through without bounds.
                if (x_init_margin < 0)
                    x_init_margin = 0;

                notchParams.x = x_init_margin;
                notchParams.y = y_init_margin;
                windowManager.updateViewLayout(container, notchParams);

                // The session values are updated here, but unlike the reset branch no Data.save
                // call follows.
                Data.getSession(context).setNotchY(y_init_margin);
                Data.getSession(context).setNotchX(x_init_margin);
            }

        });

        // getActiveSessions needs the given component to be an enabled notification listener,
        // which is why NotificationListener is passed.
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);

        List<MediaController> remoteControllers = mediaSessionManager.getActiveSessions(new ComponentName(context, NotificationListener.class));

        // At startup only the first active session is checked, and it is shown only if it has a
        // playback state and differs from currentMusic.
        if (!remoteControllers.isEmpty()) {
            MediaController mediaController = remoteControllers.get(0);
            if (mediaController.getPlaybackState() != null) {
                if (!isSame(mediaController))
                    updateMusicState(mediaController);
            }
        }

        // Kept in sessionsListener so close can remove it. On each change only sessions in
        // STATE_PLAYING are applied, so a paused app appearing does not replace the display; if
        // several are playing, the last one in the list wins.
        mediaSessionManager.addOnActiveSessionsChangedListener(sessionsListener = list -> {
            for (MediaController lst : list) {

                if (lst.getPlaybackState() != null && lst.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {

                    updateMusicState(lst);
                }
            }
        }, new ComponentName(context, NotificationListener.class));


        // Each posted notification from the listener service is routed through
        // notificationEventCore.
        NotificationListener.setOnGetListener((notificationListenerService, notification) -> {
            notificationEventCore(notificationListenerService, notification);
        });

        // Forces the notification listener to reconnect so the callback above starts receiving
        // events.
        tryReconnectService();

        // One receiver handles both call state and charger plug-in; close unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        context.registerReceiver(chargingReceiver, intentFilter);

    }


    /**
     * Splits notifications into two kinds: those carrying a media session token go to the music
     * path, and the rest may be shown as a short popup.
     */
    public void notificationEventCore(NotificationListenerService notificationListenerService, StatusBarNotification notification) {
        Bundle data = notification.getNotification().extras;


        // Notifications without extras have neither a title nor a media token, so they are
        // skipped.
        if (data == null) return;

        Object title = data.get(Notification.EXTRA_TITLE);
        Object mediaSession = data.get(Notification.EXTRA_MEDIA_SESSION);

        // title may be null; the resulting exception from toString is swallowed so logging never
        // stops processing.
        try {
            Log.d(TAG, notification.getPackageName());
            Log.d(TAG, title.toString());
        } catch (Exception ignored) {
        }

        // Extras are untyped, so the token is used only if the value really is a
        // MediaSession.Token.
        MediaSession.Token token = (mediaSession instanceof MediaSession.Token ? (MediaSession.Token) mediaSession : null);

        if (token != null) {

            MediaController mediaController = new MediaController(context, token);
            Log.d("FFFFFF", "CHECKING");
            // A fresh controller is built for each media notification, but the display is only
            // updated when it has a state and its title or state changed.
            if (mediaController.getPlaybackState() != null && !isSame(mediaController))
                updateMusicState(mediaController);
        } else if (notification.getNotification().priority == Notification.PRIORITY_MAX
                || notification.getNotification().priority == Notification.PRIORITY_DEFAULT
                || notification.getNotification().priority == Notification.PRIORITY_HIGH) {
            // Only MAX, HIGH and DEFAULT priority notifications reach here; LOW and MIN ones are
            // not shown.
            Drawable icon = null;
            try {
                // The icon resource id belongs to the posting app, so it is resolved through that
                // package's context; any failure leaves icon null and showNotif hides the icon
                // view.
                icon = context.getApplicationContext().createPackageContext(notification.getPackageName(), 0).getResources().getDrawable(notification.getNotification().icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Popups need a title; a notification without one is dropped.
            if (title != null) {
                showNotif(
                        title.toString(),
                        icon,notification.getNotification().contentIntent);
            }
        }
    }

    /**
     * True only when a controller is already tracked and both the title and the playback state
     * match currentMusic; any exception, such as null metadata or state, counts as "not same" so
     * callers treat the session as new.
     */
    private boolean isSame(MediaController mediaController) {
        try {
            String title = mediaController.getMetadata().getString(MediaMetadata.METADATA_KEY_TITLE);
            Log.d("FFFFFF", title + "");
            if (controller != null)
                if (currentMusic != null)
                    if (currentMusic.getTitle().equals(title) && currentMusic.getState() == mediaController.getPlaybackState().getState()) {

                        Log.d("FFFFFF", "SAME");
                        return true;
                    }

            Log.d("FFFFFF", "NOT SAME");
            return false;
        } catch (Exception e) {
            Log.d("FFFFFF", "NOT SAME");
            return false;
        }
    }

    private void updateMusicState(MediaController mediaController) {
        // While the call panel is attached, music changes are ignored so the notch keeps showing
        // the call.
        if (callContainer.getWindowToken() != null) return;

        // The empty branches mean "accept": with nothing tracked, or when the new session is
        // playing. Otherwise the update is only taken from the same package. Example: app A is
        // tracked, app B pauses and is ignored, app A pauses and is shown.
        if (currentMusic == null) {

        } else if (mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {

        } else if (!currentMusic.getAppId().equals(mediaController.getPackageName())) {
            return;
        }

        try {
            // If the controller has no metadata this throws before currentMusic is replaced, and
            // the catch below leaves the previous track in place.
            String title = mediaController.getMetadata().getString(MediaMetadata.METADATA_KEY_TITLE);
            String artist = mediaController.getMetadata().getString(MediaMetadata.METADATA_KEY_ARTIST);
            long duration = mediaController.getMetadata().getLong(MediaMetadata.METADATA_KEY_DURATION);
            Bitmap icon = mediaController.getMetadata().getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            // A new MyMedia is built each time, so isSame compares against a full snapshot rather
            // than a partly updated one.
            currentMusic = new MyMedia();
            currentMusic.setAuthor(artist);
            currentMusic.setTitle(title);
            currentMusic.setDuration(duration);
            currentMusic.setDiscBitmap(icon);
            currentMusic.setAppId(mediaController.getPackageName());
            currentMusic.setState(mediaController.getPlaybackState().getState());
            // The controller is switched only after every metadata read succeeded.
            controller = mediaController;
            musicArtImg.setVisibility(View.VISIBLE);
            lottieView.setVisibility(View.VISIBLE);
            // Playing spins the disc and runs the animation; any other state stops the spin and
            // resets the animation to its first frame.
            if (mediaController.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                musicArtImg.setImageBitmap(currentMusic.getDiscBitmap());
                lottieView.playAnimation();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                musicArtImg.startAnimation(animation);
            } else {
                musicArtImg.setImageBitmap(currentMusic.getDiscBitmap());
                musicArtImg.clearAnimation();
                lottieView.setFrame(0);
                lottieView.pauseAnimation();
            }

            // An open preview is refilled so it shows the new track and restarts its position
            // timer.
            if (musicPreview.getVisibility() == View.VISIBLE)
                fillMusicPreview();

            // Tapping the notch opens the preview only once a track exists, because these
            // listeners are set here.
            container.setOnClickListener(v -> showMusicPreview());
            musicPreview.setOnClickListener(v -> hideMusicPreview());

            // A long press on the preview body opens the music app instead of closing the preview.
            View blank = musicPreview.findViewById(R.id.container_music);
            blank.setOnLongClickListener(v -> {
                openCurrentMusicApp();
                return true;
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the launcher activity of the tracked app; any failure, such as a package with no
     * launch intent, is ignored.
     */
    private void openCurrentMusicApp() {
        if (currentMusic != null) {
            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(currentMusic.getAppId());
                context.startActivity(launchIntent);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Cancelling and clearing keeps at most one PositionTask running, both on refill and on hide.
     */
    private void clearTrackerTimer() {
        if (trackerTimer != null) {
            trackerTimer.cancel();
            trackerTimer = null;
        }
    }

    /**
     * Fills the preview from currentMusic and wires its buttons to controller's transport
     * controls; callers only reach it once controller is set.
     */
    private void fillMusicPreview() {
        if (controller.getPlaybackState() != null) {

            ProgressBar progressBar = musicPreview.findViewById(R.id.music_progress);
            LottieAnimationView lottieAnimationView = musicPreview.findViewById(R.id.music_lottie);
            TextView time_current = musicPreview.findViewById(R.id.music_time_current);
            TextView time_max = musicPreview.findViewById(R.id.music_time_max);
            ImageView pause_play = musicPreview.findViewById(R.id.music_pause);
            View previous = musicPreview.findViewById(R.id.music_previous);
            View next = musicPreview.findViewById(R.id.music_next);

            // The old timer is cancelled before a new one starts, so refills never leave two tasks
            // updating the same views.
            clearTrackerTimer();
            trackerTimer = new Timer();


            Glide.with(context)
                    .load(currentMusic.getDiscBitmap())
                    .into((ImageView) musicPreview.findViewById(R.id.music_disc));
            ((TextView) musicPreview.findViewById(R.id.music_author)).setText(currentMusic.getAuthor());
            ((TextView) musicPreview.findViewById(R.id.music_title)).setText(currentMusic.getTitle());

            if (controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                pause_play.setImageResource(R.drawable.ic_pause);
                lottieAnimationView.playAnimation();
            } else {
                pause_play.setImageResource(R.drawable.ic_play);
                lottieAnimationView.cancelAnimation();
            }

            // The button reads the controller's live state at click time, not the state captured
            // when the preview was filled.
            pause_play.setOnClickListener(v -> {
                // Without a usable controller, each button opens the music app instead.
                if (!haveValidController())
                    openCurrentMusicApp();
                else if (
                        controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING
                ) {
                    controller.getTransportControls().pause();
                    pause_play.setImageResource(R.drawable.ic_play);
                    lottieAnimationView.cancelAnimation();
                } else {
                    controller.getTransportControls().play();
                    pause_play.setImageResource(R.drawable.ic_pause);
                    lottieAnimationView.playAnimation();
                }
            });
            previous.setOnClickListener(v -> {
                if (!haveValidController())
                    openCurrentMusicApp();
                else
                    controller.getTransportControls().skipToPrevious();
            });
            next.setOnClickListener(v -> {
                if (!haveValidController())
                    openCurrentMusicApp();
                else
                    controller.getTransportControls().skipToNext();
            });
            // Duration in ms becomes whole seconds; the modulo by 3600 drops hours. Example:
            // 245000 ms is 245 s, giving "4:05"; 3725 s gives 125 s, shown as "2:05".
            int totalAmount = (int) (currentMusic.getDuration() / 1000);
            int mins = (totalAmount % 86400 % 3600) / 60;
            int secs = (totalAmount % 86400 % 3600) % 60;

            // The bar's max is in seconds, matching the seconds PositionTask sets as progress.
            progressBar.setMax(totalAmount);
            time_max.setText(mins + ":" + (secs > 9 ? secs : "0" + secs));
            // The first tick runs at once, then one per second on the Timer thread.
            trackerTimer.schedule(new PositionTask(time_current, progressBar), 0, 1000);
        }
    }

    /**
     * Transport buttons and PositionTask only use the controller when this returns true.
     */
    public boolean haveValidController() {
        return controller != null && controller.getPlaybackState() != null;
    }

    /**
     * After rotation, pulls the notch back up if it would hang below the new screen height, and
     * may save a reset position.
     */
    public void onConfigurationChanged(Configuration config) {
        // when we rotate the screen, we need to move the notch into a valid place
        if (windowManager != null) {
            // getSize exists from Honeycomb on; older versions read width and height separately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                windowManager.getDefaultDisplay().getSize(szWindow);
            } else {
                szWindow.set(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
            }

            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) container.getLayoutParams();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(Utils.LogTag, "ChatHeadService.onConfigurationChanged -> landscap");
                //move up
                if (lp.y + container.getHeight() + getStatusBarHeight() > szWindow.y) {
                    // Example: new height 1080, notch 100, status bar 66 px, y = 950: 950 + 100 +
                    // 66 = 1116 > 1080, so y becomes 1080 - 166 = 914.
                    lp.y = szWindow.y - (container.getHeight() + getStatusBarHeight());
                    windowManager.updateViewLayout(container, lp);
                }

                // resetPosition only saves the screen size as the position and does not move the
                // view. If the width is unchanged at the next build, x equals scrWidth, fails the
                // range check there, and the default spot is used.
                if (lp.x != 0 && lp.x < szWindow.x) {
                    resetPosition(szWindow.x, szWindow.y);
                }

            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.d(Utils.LogTag, "ChatHeadService.onConfigurationChanged -> portrait");
                if (lp.x > szWindow.x) {
                    resetPosition(szWindow.x, szWindow.y);
                }
            }
        }
    }

    /**
     * Current screen size in px, refreshed in build and on configuration changes.
     */
    public final Point szWindow = new Point();

    /**
     * Saves the given values as the notch position and persists them right away.
     */
    private void resetPosition(int x, int y) {
        Data.getSession(context).setNotchY(y);
        Data.getSession(context).setNotchX(x);
        Data.save(context);
        Log.d("BBBBBBB Y", y + "");
        Log.d("BBBBBBB X", x + "");
    }

    /**
     * Slides x toward 0 with a damped bounce over 500 ms, starting from szWindow.x - currentX and
     * ending exactly at 0 in onFinish.
     */
    private void moveToLeft(final int currentX) {
        final int xx = szWindow.x - currentX;
        new CountDownTimer(500, 5) {
            WindowManager.LayoutParams mParams;

            public void onTick(long t) {
                // Elapsed ms divided by 5, so step runs from about 0 to 100 across the 500 ms
                // countdown.
                long step = (500 - t) / 5;
                mParams.x = 0 - (int) bounceValue(step, xx);
                windowManager.updateViewLayout(container, mParams);
            }

            public void onFinish() {
                mParams.x = 0;
                windowManager.updateViewLayout(container, mParams);
            }
        }.start();
    }

    /**
     * Same bounce curve, but settling at the right edge, szWindow.x minus the notch width.
     */
    private void moveToRight(final int currentX) {
        new CountDownTimer(500, 5) {
            WindowManager.LayoutParams mParams;

            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = szWindow.x + (int) bounceValue(step, currentX) - container.getWidth();
                windowManager.updateViewLayout(container, mParams);

            }

            public void onFinish() {
                mParams.x = szWindow.x - container.getWidth();
                windowManager.updateViewLayout(container, mParams);
            }
        }.start();
    }

    /* damped oscillation: the offset shrinks as the step grows */
    public double bounceValue(long step, long scale) {
        // Examples: step 0 gives scale; step 20 gives about 0.333 * cos(1.6) ≈ -0.0097 * scale;
        // step 100 gives about -0.0006 * scale, so the motion has nearly stopped before onFinish
        // snaps it into place.
        return scale * Math.exp(-0.055 * step) * Math.cos(0.08 * step);
    }

    private int getStatusBarHeight() {
        // 25 dp in pixels, rounded up: at density 2.75 that is 68.75, so 69 px.
        return (int) Math.ceil(25 * context.getApplicationContext().getResources().getDisplayMetrics().density);
    }

    private void chathead_click() {
        showMusicPreview();
    }

    /**
     * Swaps the notch for the full preview at the same height, fills it, and grows it out of the
     * notch; nothing happens without a controller or when the preview is already attached.
     */
    private void showMusicPreview() {
        if (controller != null)
            if (musicPreview.getWindowToken() == null) {
                // The notch is hidden while the preview takes its place; it is shown again at the
                // end of hideMusicPreview, or in the catch below if adding fails.
                container.setVisibility(View.INVISIBLE);
                musicParams.y = y_init_margin;
                try {
                    // The view is attached before filling and animating so both act on a live
                    // view.
                    windowManager.addView(musicPreview, musicParams);
                    fillMusicPreview();
                    // Grows from 20% to full size, pivoting horizontally at the notch's side (from
                    // getAnmPoint) and vertically at the top edge; fill-after keeps the final
                    // scale.
                    ScaleAnimation animation = new ScaleAnimation(0.2f, 1, 0.2f, 1, Animation.RELATIVE_TO_SELF, getAnmPoint(), Animation.RELATIVE_TO_SELF, 0.0f);
                    animation.setFillAfter(true);
                    animation.setDuration(ANIM_DURATION);
                    musicPreview.findViewById(R.id.container_music).startAnimation(animation);
                    View blank = musicPreview.findViewById(R.id.container_music);
                    blank.setOnClickListener(v -> hideMusicPreview());
                } catch (Exception ex) {
                    // If addView or filling throws, the notch comes back so the screen is not left
                    // empty.
                    container.setVisibility(View.VISIBLE);
                }
            }
    }

    /**
     * Shrinks the preview toward the notch, then removes it and shows the notch again; the
     * position timer is stopped right away, not after the animation.
     */
    private void hideMusicPreview() {
        ScaleAnimation animation = new ScaleAnimation(1, 0.2f, 1, 0.2f, Animation.RELATIVE_TO_SELF, getAnmPoint(), Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(ANIM_DURATION_EXIT);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The notch reappears only after the shrink finishes, so the two never overlap.
                container.setVisibility(View.VISIBLE);
                musicPreview.clearAnimation();
                try {
                    // Removing a view that is not attached throws; the error is only logged.
                    windowManager.removeView(musicPreview);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setFillAfter(true);
        musicPreview.findViewById(R.id.container_music).startAnimation(animation);
        clearTrackerTimer();
    }


    private void showNotif(String title, Drawable ic, PendingIntent pendingIntent) {
        // Popups are skipped when the setting is off or while the call panel is attached.
        if (!Data.getSession(context).isCoreNotif()) return;
        //if notification in call
        if (callContainer.getWindowToken() != null) return;

        // The notch's normal content and the popup content are siblings in the same container; one
        // is hidden while the other is shown.
        container.findViewById(R.id.container).setVisibility(View.INVISIBLE);

        container.findViewById(R.id.container_notif).setVisibility(View.VISIBLE);

        ((TextView) container.findViewById(R.id.title)).setText(title);
        if (ic != null) {
            container.findViewById(R.id.not_ic).setVisibility(View.VISIBLE);
            ((ImageView) container.findViewById(R.id.not_ic)).setImageDrawable(ic);
        } else {
            container.findViewById(R.id.not_ic).setVisibility(View.GONE);
        }

        // Grows from half size over 200 ms, pivoting vertically at the middle.
        ScaleAnimation animation = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, getAnmPoint(), Animation.RELATIVE_TO_SELF, 0.50f);
        animation.setFillAfter(true);
        animation.setDuration(200);
        container.findViewById(R.id.container_notif).startAnimation(animation);

        // Tapping sends the posting app's content intent; a cancelled intent is just logged.
        container.findViewById(R.id.container_notif).setOnClickListener(v -> {
            if (pendingIntent != null)
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
        });

        // Each popup schedules its own hide after 4 s on the Looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideNotif();
            }
        }, 4000);
    }

    /**
     * Shrinks the popup in 100 ms, then restores the normal content when the animation ends.
     */
    public void hideNotif() {
        ScaleAnimation animation = new ScaleAnimation(1, 0.5f, 1, 0.5f, Animation.RELATIVE_TO_SELF, getAnmPoint(), Animation.RELATIVE_TO_SELF, 0.50f);
        animation.setDuration(100);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.findViewById(R.id.container).setVisibility(View.VISIBLE);
                container.findViewById(R.id.container_notif).clearAnimation();
                // GONE rather than INVISIBLE so the hidden popup takes no space in the notch
                // layout.
                container.findViewById(R.id.container_notif).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setFillAfter(true);
        container.findViewById(R.id.container_notif).startAnimation(animation);
    }

    /**
     * Shows the given level with a % sign and as progress; the caller passes the raw EXTRA_LEVEL,
     * which is -1 when the extra is missing.
     */
    public void showBatteryCharging(int batteryPP) {
        if (!Data.getSession(context).isCoreBat()) return;
        //if battery preview is already shown
        if (batteryContainer.getWindowToken() != null) return;
        // Same hand-over as the music preview: the notch hides while the panel sits at its height.
        container.setVisibility(View.INVISIBLE);
        batteryParams.y = y_init_margin;
        try {
            windowManager.addView(batteryContainer, batteryParams);
            ((TextView) batteryContainer.findViewById(R.id.level)).setText(batteryPP + "%");
            ((ProgressBar) batteryContainer.findViewById(R.id.state_ic)).setProgress(batteryPP);
            // Starts at 30% width and 50% height and grows with a bounce over 700 ms.
            ScaleAnimation animation = new ScaleAnimation(0.3f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, getAnmPoint(), Animation.RELATIVE_TO_SELF, 0.50f);
            animation.setFillAfter(true);
            animation.setDuration(ANIM_DURATION_B);
            animation.setInterpolator(new BounceInterpolator());
            batteryContainer.findViewById(R.id.container).startAnimation(animation);
            batteryContainer.findViewById(R.id.container).setOnClickListener(v -> hideBatteryPreview());

            // Auto-hides after 4 s; if it was already tapped away, the token check in
            // hideBatteryPreview makes this a no-op.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideBatteryPreview();
                }
            }, 4000);
        } catch (Exception ex) {
            // If adding the panel fails, the notch is shown again.
            container.setVisibility(View.VISIBLE);
        }
    }

    public void hideBatteryPreview() {
        // Only runs when the panel is attached, so double hides (tap plus timer) are harmless.
        if (batteryContainer.getWindowToken() != null) {
            ScaleAnimation animation = new ScaleAnimation(1, 0.30f, 1, 0.5f, Animation.RELATIVE_TO_SELF, getAnmPoint(), Animation.RELATIVE_TO_SELF, 0.50f);
            // 200 ms, the mirror of the 30% by 50% entry scale.
            animation.setDuration(ANIM_DURATION_EXIT - 100);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.setVisibility(View.VISIBLE);
                    batteryContainer.clearAnimation();
                    try {
                        windowManager.removeView(batteryContainer);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setFillAfter(true);
            batteryContainer.findViewById(R.id.container).startAnimation(animation);
        }
    }

    /**
     * Returns the horizontal pivot as a fraction of screen width, picked from which third of the
     * screen the notch is in. Example: width 1080, notch 300: thresholds are 340 and 440 (300/3 is
     * integer division). x = 100 gives 0.093, x = 390 gives (390+150)/1080 = 0.5, x = 500 gives
     * 800/1080 ≈ 0.741.
     */
    private float getAnmPoint() {
        float width = windowManager.getDefaultDisplay().getWidth();

        float point = width / 2;

        double r_middle = point - container.getWidth() / 1.5;
        float l_middle = point - container.getWidth() / 3;

        float add = 0;

        if (x_init_margin < r_middle) {
            add = 0;
        } else if (x_init_margin > l_middle) {
            add = container.getWidth();
        } else {
            add = (float) container.getWidth() / 2;
        }

        float rel = x_init_margin + add;

        // Multiplying by 100 and dividing by 100 cancels out, so the result is rel / width.
        return ((rel / width) * 100) / 100;
    }

    /**
     * Same pivot choice as getAnmPoint, returned as an absolute x in pixels instead of a fraction.
     */
    private int getAnmPointPx() {
        int width = windowManager.getDefaultDisplay().getWidth();

        int point = width / 2;

        double r_middle = point - container.getWidth() / 1.5;
        int l_middle = point - container.getWidth() / 3;

        int add = 0;

        if (x_init_margin < r_middle) {
            add = 0;
        } else if (x_init_margin > l_middle) {
            add = container.getWidth();
        } else {
            add = container.getWidth() / 2;
        }

        return x_init_margin + add;
    }


    /**
     * Shows the call panel with a timer starting at 0:00; it is gated by the call setting and does
     * nothing when the panel is already attached.
     */
    public void showCall(String number) {
        if (!Data.getSession(context).isCoreCall()) return;

        //if call view is already shown
        if (callContainer.getWindowToken() != null) return;

        container.setVisibility(View.INVISIBLE);
        // The panel takes the notch's current vertical offset.
        callParams.y = y_init_margin;
        try {
            windowManager.addView(callContainer, callParams);
            ScaleAnimation animation = new ScaleAnimation(0.3f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, getAnmPoint(), Animation.RELATIVE_TO_SELF, 0.50f);
            animation.setFillAfter(true);
            animation.setDuration(ANIM_DURATION);
            callContainer.findViewById(R.id.container).startAnimation(animation);
            callContainer.findViewById(R.id.container).setOnClickListener(v -> hideCall());

            // Ticks every second starting at once, on a Timer thread; CallTimerTask posts the text
            // update to the view. Each call counts from 0.
            callTime = 0;
            callTimer = new Timer();
            callTimer.schedule(new CallTimerTask(callContainer.findViewById(R.id.timer)), 0, 1000);
        } catch (Exception ex) {
            // Failure to add the panel restores the notch; the timer is not started because the
            // throw comes first.
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the call timer first so no tick posts text into a view being removed, then shrinks and
     * removes the panel.
     */
    public void hideCall() {

        if (callContainer.getWindowToken() != null) {

            if (callTimer != null) {
                callTimer.cancel();
                callTimer = null;
            }

            // Shrinks to 30% width and 50% height around the notch pivot, mirroring showCall.
            ScaleAnimation animation = new ScaleAnimation(
                    1,
                    0.30f,
                    1,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    getAnmPoint(),
                    Animation.RELATIVE_TO_SELF,
                    0.50f);
            animation.setDuration(ANIM_DURATION_EXIT - 100);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    container.setVisibility(View.VISIBLE);
                    callContainer.clearAnimation();
                    try {
                        windowManager.removeView(callContainer);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setFillAfter(true);
            callContainer.findViewById(R.id.container).startAnimation(animation);
        }
    }

    /**
     * Handles both registered actions: phone-state changes drive the call panel, and
     * power-connected shows the charge level.
     */
    private BroadcastReceiver chargingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                String state = intent.getExtras().getString(
                        TelephonyManager.EXTRA_STATE);
                String number = intent.getExtras().getString(
                        TelephonyManager.EXTRA_INCOMING_NUMBER);
                // IDLE hides the panel and OFFHOOK shows it; RINGING does nothing, so the panel
                // appears only once a call is active.
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    hideCall();
                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    showCall(number);
                } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                }
            } else if ((intent.getAction().equals(Intent.ACTION_POWER_CONNECTED))) {
                // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
                // without registering anything.
                Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                if (batteryStatus != null) {
                    // Defaults to -1 when the level extra is absent.
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    showBatteryCharging(level);
                }
            }
        }
    };

    /**
     * Runs on the Timer thread, reads the controller's position, and posts the progress and text
     * update onto the UI thread through the TextView.
     */
    public class PositionTask extends TimerTask {
        final TextView counterTv;
        final ProgressBar progressBar;

        PositionTask(TextView counterTv, ProgressBar progressBar) {
            this.counterTv = counterTv;
            this.progressBar = progressBar;
        }

        public void run() {
            if (haveValidController()) {
                // Position in ms becomes whole seconds, and negatives are clamped to 0. Example:
                // 125400 ms gives 125 s, shown as "2:05".
                final int totalAmount = (int) Math.max(0, controller.getPlaybackState().getPosition() / 1000);
                int mins = (totalAmount % 86400 % 3600) / 60;
                int secs = (totalAmount % 86400 % 3600) % 60;
                counterTv.post(() -> {
                    progressBar.setProgress(totalAmount);
                    counterTv.setText(mins + ":" + (secs > 9 ? secs : "0" + secs));
                });
            }
        }
    }

    /**
     * Advances callTime once per tick and shows it as m:ss; because the first run is immediate,
     * the display reads 0:01 right away.
     */
    public class CallTimerTask extends TimerTask {
        final TextView counterTv;

        CallTimerTask(TextView counterTv) {
            this.counterTv = counterTv;
        }

        public void run() {
            // The value is copied into the locals mins and secs before posting, so the UI shows
            // the count of this tick. Example: 61 gives "1:01".
            callTime = callTime + 1;
            int mins = (callTime % 86400 % 3600) / 60;
            int secs = (callTime % 86400 % 3600) % 60;
            counterTv.post(() -> counterTv.setText(mins + ":" + (secs > 9 ? secs : "0" + secs)));
        }
    }

    /**
     * Drives PositionTask while the preview is filled; clearTrackerTimer is the only place it is
     * cancelled.
     */
    Timer trackerTimer;
    /**
     * Kept so close can unregister the same listener instance that build added.
     */
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;


    /**
     * Tears down what build set up. Each overlay is removed in its own try, so one view that is
     * not attached cannot stop the rest; then timers, tracked media, the static listener, the
     * service, the session listener and the receiver are released.
     */
    public void close() {
        try {
            if (musicPreview != null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(musicPreview);
                musicPreview.invalidate();
                ViewGroup vg = (ViewGroup)(musicPreview.getParent());
                vg.removeAllViews();
            }
        }
        catch (Exception e) {
            Log.d("Error1",e.toString());
        }

        try {
            if (container != null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(container);
                container.invalidate();
                ViewGroup vg = (ViewGroup)(container.getParent());
                vg.removeAllViews();
            }
        } catch (Exception e) {
            Log.d("Error2",e.toString());
        }

        try {
            if (batteryContainer != null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(batteryContainer);
                batteryContainer.invalidate();
                ViewGroup vg = (ViewGroup)(batteryContainer.getParent());
                vg.removeAllViews();
            }
        }
        catch (Exception e) {
            Log.d("Error3",e.toString());
        }

        try {
            if (callContainer != null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(callContainer);
                callContainer.invalidate();
                ViewGroup vg = (ViewGroup)(callContainer.getParent());
                vg.removeAllViews();
            }
        }
        catch (Exception e) {
            Log.d("Error4",e.toString());
        }

        // Both timers are stopped so no background task keeps posting into removed views.
        clearTrackerTimer();
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }

        controller = null;
        currentMusic = null;
        try{
            // Clearing the static listener stops other classes from moving a closed window; build
            // sets it again.
            listener = null;
            context.stopService(new Intent(context, NotificationListener.class));
            ((MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE)).removeOnActiveSessionsChangedListener(sessionsListener);
            context.unregisterReceiver(chargingReceiver);
        }
        catch (Exception e) {
            Log.d("Error5",e.toString());
        }
    }
    /**
     * Makes the notification listener reconnect: the component is toggled, then a rebind is
     * requested where the API exists (Android N and later).
     */
    public void tryReconnectService() {
        toggleNotificationListenerService();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(context, NotificationListener.class));
        }
    }

    /**
     * Flipping the component to disabled and back to enabled, with DONT_KILL_APP so this process
     * survives, makes the system unbind the listener and bind it again.
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationListener.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationListener.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    private int x_init_cord;
    private int y_init_cord;
    /**
     * Current notch offset in px, written by build's layout pass and by the listener; the panels
     * read y, and the pivot helpers read x.
     */
    private int x_init_margin;
    private int y_init_margin;

    //Used by other classes to update the position
    public static UpdatePosListener listener;

    /**
     * Receives a requested notch position in screen pixels, or one of the two special pairs
     * handled in build.
     */
    public interface UpdatePosListener {
        public void onSet(int mX, int mY);
    }

    /**
     * Replaces any earlier listener; only one Window instance at a time receives position updates.
     */
    public static void setListener(UpdatePosListener listener) {
        Window.listener = listener;
    }
}
