package com.obrabex.apps.matrix.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obrabex.libs.common.ui.Tip;

public class CommonUtils {

    /** Opens this app's page in the market, or says that no market was found. */
    public static void marketRating(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Tip.show(activity, "未找到应用市场");
        }
    }
}
