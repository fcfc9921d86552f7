/*
 * Walks through the app screen by screen, following whatever activity each one starts. The walk
 * ends when a screen starts nothing within the wait, or starts an intent without a component.
 */
package com.bm.dynamic_notch_2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.dynamic_notch_2.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: does what the launcher and the system do. It starts SplashActivity, lets the
 * main looper run until the ads-configuration answer has come, then starts each screen that the
 * app asks for, in turn, printing its class name and the texts it shows. Run it with
 * `mvn test -Dtest=LaunchApp`, the stubs/ server running on localhost:8080 or not.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws InterruptedException {
        // The class does not extend AppTestBase, so ApiClient.baseUrl and the static flags keep
        // their startup values.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName());
            printTexts(screen.getWindow().getDecorView());
            Intent next = null;
            // Up to 200 rounds of 50 ms, about ten seconds per screen, long enough for the
            // configuration request to answer or fail.
            for (int i = 0; i < 200 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(50);
                }
            }
            // An implicit intent, such as a system settings action, has no component and ends the
            // walk.
            screen = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The cast is unchecked because Class.forName returns Class<?>.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with its children, so only what is on screen gets
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
