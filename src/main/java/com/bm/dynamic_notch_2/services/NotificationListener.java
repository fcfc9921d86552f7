/*
 * Forwards each posted notification, together with this service, to one static listener; while
 * none is set the notification is dropped.
 */
package com.bm.dynamic_notch_2.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Hands every posted notification to the overlay's listener.
 */
public class NotificationListener extends NotificationListenerService {

    /**
     * Static so it can be set before the system binds the service; a new call replaces it, and
     * null removes it.
     */
    private static OnGetListener listener;

    public interface OnGetListener {
        void onGet(NotificationListenerService service, StatusBarNotification notification);
    }

    public static void setOnGetListener(OnGetListener listener) {
        NotificationListener.listener = listener;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        if (listener != null) {
            listener.onGet(this, notification);
        }
    }
}
