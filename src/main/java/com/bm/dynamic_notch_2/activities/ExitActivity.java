/*
 * Ends the exit flow that the exit dialog starts.
 */
package com.bm.dynamic_notch_2.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Closes the app: every activity of its task is finished.
 */
public class ExitActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first; no layout is set, because the activity finishes at once.
        finishAffinity();
    }
}
