package com.syvara.gu;

/**
 * Facts about the app that the host activity sets before the base setup runs.
 */
public class AppInfo {
    // Shown as the activity's title.
    public static String AppName;
}
