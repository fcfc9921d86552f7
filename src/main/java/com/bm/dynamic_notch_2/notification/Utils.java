/*
 * Reads the system's secure settings to tell whether this app's accessibility service and
 * notification listener are enabled, and folds both answers into a Perm. Both checks go through
 * isListed, which splits the setting's colon-joined list and compares each entry with this app's
 * own component name. Each call reads the settings again, so grants made while the app runs are
 * seen on the next call.
 */
package com.bm.dynamic_notch_2.notification;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bm.dynamic_notch_2.models.Perm;
import com.bm.dynamic_notch_2.services.ForegroundService;
import com.bm.dynamic_notch_2.services.NotificationListener;

public class Utils {

    public static final String LogTag = "DynamicNotch";

    /**
     * True when this app's ForegroundService is among the enabled accessibility services.
     */
    public static boolean accessibilityPermissionEnabled(Context context) {
        return isListed(context, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, ForegroundService.class);
    }

    /**
     * True when this app's NotificationListener holds notification access.
     */
    public static boolean isNotificationServiceEnabled(Context context) {
        return isListed(context, "enabled_notification_listeners", NotificationListener.class);
    }

    /**
     * Reads a secure setting that lists components as flattened names joined by ':'.
     */
    private static boolean isListed(Context context, String setting, Class<?> service) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), setting);
        // An unset setting reads as null, meaning no component is enabled.
        if (enabled == null) {
            return false;
        }
        ComponentName own = new ComponentName(context, service);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String name : splitter) {
            // ComponentName equality accepts both the full and the short '.Class' spelling; an
            // entry that does not parse becomes null and never matches.
            if (own.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static Perm haveAllPermissions(Context context) {
        boolean access = accessibilityPermissionEnabled(context);
        boolean notif = isNotificationServiceEnabled(context);
        if (access && notif) {
            return Perm.ALL;
        } else if (!access && !notif) {
            return Perm.N_ALL;
        }
        // Exactly one grant is held here, and the value names the missing one: accessibility alone
        // gives NOTIF, notification access alone gives ACC.
        return access ? Perm.NOTIF : Perm.ACC;
    }

    /**
     * True when the system recorded the package that installed this app.
     */
    public static boolean isPackageInstaller(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName()) != null;
    }
}
