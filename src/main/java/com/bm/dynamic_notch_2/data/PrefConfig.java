/*
 * Reads and writes the whole Config as one Gson JSON string under the CONF key of the private
 * "config_id" preferences file. On every call, getInstance rebinds the static preferences handle
 * and then returns the single shared instance. The instance methods therefore rely on getInstance
 * having run at least once.
 */
package com.bm.dynamic_notch_2.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PrefConfig {

    private static final String CONF = "CONF";


    private static PrefConfig prefConfig;
    private static SharedPreferences pref;
    private static final String PREF_ID = "config_id";

    public static PrefConfig getInstance(Context context) {
        pref = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (prefConfig == null) {
            prefConfig = new PrefConfig();
        }
        return prefConfig;
    }

    private PrefConfig() {
    }

    public void saveConfig(Config config) {
        SharedPreferences.Editor prefsEditor = pref.edit();
        Gson gson = new Gson();
        prefsEditor.putString(CONF, gson.toJson(config));
        prefsEditor.apply();
    }

    public Config getConfig() {
        Config config;
        Gson gson = new Gson();
        // A missing key means first run: defaults are built and saved at once, so later reads find
        // JSON.
        String json = pref.getString(CONF, null);
        if (json != null) {
            config = gson.fromJson(json, Config.class);
        } else {
            config = Config.defaultConfig();
            saveConfig(config);
        }
        return config;
    }


    /**
     * Clears every key in this preferences file, not just CONF. A Config already cached by Data
     * stays in memory unchanged.
     */
    public void reset() {
        pref.edit().clear().apply();
    }

}
