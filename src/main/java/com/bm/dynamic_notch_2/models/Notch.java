/*
 * Each constant supplies its own root layout, while the music, battery and call windows use one
 * layout for every style.
 */
package com.bm.dynamic_notch_2.models;

import com.bm.dynamic_notch_2.R;

/**
 * The notch styles; each gives the layouts of its four overlay windows.
 */
public enum Notch {
    STYLE1(R.layout.window_notch_1),
    STYLE2(R.layout.window_notch_2);

    private final int root;

    Notch(int root) {
        this.root = root;
    }

    public int getRoot() {
        return root;
    }

    /**
     * Same layout for every constant; only getRoot differs between styles.
     */
    public int getMusicPreview() {
        return R.layout.window_music;
    }

    public int getBatteryCharging() {
        return R.layout.window_battery;
    }

    public int getCallTimer() {
        return R.layout.window_call;
    }
}
