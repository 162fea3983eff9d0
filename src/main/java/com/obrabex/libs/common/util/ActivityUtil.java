/*
 * Two activity helpers: one hides the soft keyboard and one reads the app's version name.
 */
package com.obrabex.libs.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtil {

    public static void hideInputPanel(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view's token still names the window, so the keyboard is
        // hidden either way.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package lookup fails, instead of an exception.
            return "";
        }
    }
}
