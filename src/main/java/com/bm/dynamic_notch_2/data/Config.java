/*
 * Holds the app's user settings in one serializable bean, which PrefConfig stores as Gson JSON and
 * Data caches in memory. defaultConfig builds the first-run value: all five core feature toggles
 * on, notch style STYLE1 and notch position (-1, -75). It leaves the service, rated and premium
 * flags off, mode null and both open counters at zero. No setter validates anything; each stores
 * its argument as given.
 */
package com.bm.dynamic_notch_2.data;

import com.bm.dynamic_notch_2.models.Notch;

import java.io.Serializable;

public class Config implements Serializable {

    private boolean serviceEnabled;

    private boolean rated;
    private boolean premium;
    private Notch notchStyle;

    /**
     * All true in defaultConfig, but a stored JSON copy that lacks one of these loads it as false,
     * not true.
     */
    private boolean coreMusic;
    private boolean coreCall;
    private boolean coreNotif;
    private boolean coreBat;
    private boolean coreNav;

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public void setServiceEnabled(boolean serviceEnabled) {
        this.serviceEnabled = serviceEnabled;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /**
     * Fields are assigned directly rather than through setters. Anything not listed keeps its Java
     * default, so a fresh config reports the service as disabled.
     */
    public static Config defaultConfig() {
        Config config = new Config();

        config.coreMusic = true;
        config.coreCall = true;
        config.coreNotif = true;
        config.coreBat = true;
        config.coreNav = true;
        config.notchStyle = Notch.STYLE1;

        // These are the starting notch coordinates, and no setter enforces a range on them.
        config.notchX = -1;
        config.notchY = -75;

        return config;
    }

    /**
     * Gson leaves any field missing from stored JSON at its Java default, so a config saved
     * without a style reads as null here. STYLE1 is returned in that case, matching defaultConfig,
     * while the field itself stays null until set.
     */
    public Notch getNotchStyle() {
        if (notchStyle == null) {
            return Notch.STYLE1;
        }
        return notchStyle;
    }

    public void setNotchStyle(Notch notchStyle) {
        this.notchStyle = notchStyle;
    }

    public boolean isCoreMusic() {
        return coreMusic;
    }

    public void setCoreMusic(boolean coreMusic) {
        this.coreMusic = coreMusic;
    }

    public boolean isCoreCall() {
        return coreCall;
    }

    public void setCoreCall(boolean coreCall) {
        this.coreCall = coreCall;
    }

    public boolean isCoreNotif() {
        return coreNotif;
    }

    public void setCoreNotif(boolean coreNotif) {
        this.coreNotif = coreNotif;
    }

    public boolean isCoreBat() {
        return coreBat;
    }

    public void setCoreBat(boolean coreBat) {
        this.coreBat = coreBat;
    }

    public boolean isCoreNav() {
        return coreNav;
    }

    public void setCoreNav(boolean coreNav) {
        this.coreNav = coreNav;
    }

    /**
     * Null unless set, because defaultConfig does not assign it.
     */
    private String mode;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public int getOpenCnt() {
        return openCnt;
    }

    public void setOpenCnt(int openCnt) {
        this.openCnt = openCnt;
    }

    /**
     * Two separate counters, both zero by default; nothing in this class changes them except their
     * setters.
     */
    private int openCount;

    private int openCnt;

    public int getNotchX() {
        return notchX;
    }

    public void setNotchX(int notchX) {
        this.notchX = notchX;
    }

    public int getNotchY() {
        return notchY;
    }

    public void setNotchY(int notchY) {
        this.notchY = notchY;
    }

    private int notchX;
    private int notchY;
}
