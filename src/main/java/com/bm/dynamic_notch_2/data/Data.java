/*
 * Keeps one process-wide Config in a static field. The first getSession call loads it through
 * PrefConfig, and save writes that same object back, so callers change the shared instance and
 * then persist it.
 */
package com.bm.dynamic_notch_2.data;

import android.content.Context;

public class Data {

    private static Config config;

    public static Config getSession(Context context) {
        // Before anything is loaded, a null context returns null. Once a config is cached, later
        // calls ignore the context and never reread preferences.
        if (config == null && context != null) {
            config = PrefConfig.getInstance(context.getApplicationContext()).getConfig();
        }
        return config;
    }

    public static void setConfig(Config config) {
        Data.config = config;
    }

    public static void save(Context context) {
        // Does nothing if no config has been loaded or set, or if the context is null.
        if (config == null || context == null) {
            return;
        }
        PrefConfig.getInstance(context.getApplicationContext()).saveConfig(config);
    }

}
