/*
 * Builds the notch Window when the system connects the service or starts it, but only while the
 * stored service flag is on; the null check in show keeps a second call from building a second
 * overlay. Configuration changes are passed on to the window, and onDestroy closes it before the
 * service ends.
 */
package com.bm.dynamic_notch_2.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.accessibility.AccessibilityEvent;

import com.bm.dynamic_notch_2.data.Data;
import com.bm.dynamic_notch_2.notification.Window;

/**
 * The accessibility service that owns the notch overlay: it builds one Window while the service
 * flag is on, and closes it when the service ends.
 */
public class ForegroundService extends AccessibilityService {

    /**
     * Null until show builds it, and null again after onDestroy.
     */
    Window window;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        show();
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    private void show() {
        if (window == null && Data.getSession(this).isServiceEnabled()) {
            window = new Window(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (window != null) {
            window.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        if (window != null) {
            window.close();
            window = null;
        }
        super.onDestroy();
    }
}
