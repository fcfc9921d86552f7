/*
 * Both public methods go through open, each with one settings action.
 */
package com.bm.dynamic_notch_2.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system screens where the user grants the overlay's access. The context may be the
 * application's, so the screens start in a new task.
 */
public class DataIntent {

    public static void accessibilityRequest(Context context) {
        open(context, Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }

    public static void notificationRequest(Context context) {
        open(context, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }

    private static void open(Context context, String action) {
        // Starting from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws; if no
        // activity handles the action, ActivityNotFoundException reaches the caller.
        context.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
