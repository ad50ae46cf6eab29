/*
 * A plain data holder with public fields and no checks on their values.
 */
package com.lorrono.aesadsnetwork.crosspromo;

/**
 * One promoted app, read from a line of the cross-promo file. id is the app's package name.
 */
public class AppInfo {
    public int priority;
    public String title;
    public String id;
    public String iconUrl;
}
