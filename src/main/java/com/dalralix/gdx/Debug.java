/*
 * Static flags that switch debug logging on or off; both start as false.
 */
package com.dalralix.gdx;

/**
 * Debug logging switches.
 */
public class Debug {
    public static boolean DLOG_ZR_GDX = false;
    public static boolean DLOG_BASE_SCREEN = false;
}
