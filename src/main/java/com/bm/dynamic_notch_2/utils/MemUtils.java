/*
 * Turns byte counts into short text for display.
 */
package com.bm.dynamic_notch_2.utils;

import java.util.Locale;

public class MemUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Bytes as readable text in steps of 1024, e.g. 1536 gives "1.5 KB".
     */
    public static String formatSize(long size) {
        double value = size;
        int unit = 0;
        // Stops at TB, so 1 PB gives "1024.0 TB"; a count under 1024 prints as an integer, so 512
        // gives "512 B".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
