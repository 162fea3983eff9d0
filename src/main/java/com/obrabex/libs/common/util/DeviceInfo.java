/*
 * Reads the device model and SDK level from Build, and the screen size in pixels and density from
 * the context's display metrics. printDeviceInfo joins them into one debug line sent through
 * SwitchLogger, so nothing is printed while that logger is switched off.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {

    public static void printDeviceInfo(Context context, String tag) {
        SwitchLogger.d(tag, "model:" + getDeviceModel() + ", sdk:" + getVersionSDK() + ", screen:"
                + getScreenWidth(context) + "x" + getScreenHeight(context) + ", density:" + getDensity(context));
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static int getVersionSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
