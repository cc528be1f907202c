/*
 * Builds a plain-text summary of the app version, the Android release with its API level, and the
 * device maker and model. getDeviceInfo gets the version from getVersionName.
 */
package com.dalravik.ringtone.makertool.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Details of the app and the device for feedback mails.
 */
public class DeviceInfo {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version keeps the summary line in place instead of failing.
            return "";
        }
    }

    public static String getDeviceInfo(Context context) {
        return "App version: " + getVersionName(context)
                + "\nAndroid version: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
