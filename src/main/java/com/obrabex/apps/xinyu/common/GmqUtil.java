/*
 * Converts dp to whole pixels, rounded to the nearest: 3dp at density 1.5 gives 4.5 + 0.5, which
 * truncates to 5.
 */
package com.obrabex.apps.xinyu.common;

import android.content.Context;

public class GmqUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
