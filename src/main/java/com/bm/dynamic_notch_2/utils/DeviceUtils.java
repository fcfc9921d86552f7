/*
 * Holds one helper that vibrates briefly through the system vibrator service.
 */
package com.bm.dynamic_notch_2.utils;

import android.content.Context;
import android.os.Vibrator;

public class DeviceUtils {

    /**
     * A short vibration as feedback for a tap.
     */
    public static void smallVibe(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 30 ms; vibrating needs the VIBRATE permission, and no call is made when
            // the service is missing.
            vibrator.vibrate(30);
        }
    }
}
