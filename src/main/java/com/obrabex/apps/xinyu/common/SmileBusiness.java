/*
 * Keeps one lazily built SmileParser for the app, loaded from R.xml.smile_config with drawables
 * looked up in the app's own package.
 */
package com.obrabex.apps.xinyu.common;

import android.content.Context;

import com.obrabex.apps.xinyu.R;
import com.obrabex.libs.smile.SmileParser;

public class SmileBusiness {

    private static SmileParser smileParser = null;
    
    public static SmileParser getSmileParser(Context context) {
        // Built from the first context passed in; later contexts are ignored.
        if (smileParser == null) {
            smileParser = new SmileParser(context, R.xml.smile_config, "drawable", context.getPackageName());
        }
        return smileParser;
    }
    
}
