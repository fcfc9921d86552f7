/*
 * Utils.haveAllPermissions folds its two checks into one of these four values.
 */
package com.bm.dynamic_notch_2.models;

/**
 * Which of the two grants the overlay needs are held: ALL both, N_ALL neither, ACC all but
 * accessibility, NOTIF all but notification access.
 */
public enum Perm {
    ALL, N_ALL, ACC, NOTIF
}
