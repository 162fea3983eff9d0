/*
 * Builds a launcher-category MAIN intent aimed at the calling activity's own class and wraps it in
 * the install-shortcut broadcast. The shortcut is named after the application label and takes its
 * icon from the given drawable resource.
 */
package com.obrabex.libs.common.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks the launcher to put a home screen shortcut that starts the given activity.
 */
public class Shortcut {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static void createShortCut(Activity activity, int iconRes) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClass(activity, activity.getClass());

        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        // False here asks the launcher not to add a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, iconRes));
        activity.sendBroadcast(shortcut);
    }
}
