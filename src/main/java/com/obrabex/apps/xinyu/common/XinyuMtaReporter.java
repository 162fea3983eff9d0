/*
 * Names the custom analytics event ids the app sends. It forwards each report, with optional
 * string parameters, to MtaReport.trackCustomEvent.
 */
package com.obrabex.apps.xinyu.common;

import android.content.Context;

import com.obrabex.apps.matrix.sdk.mta.MtaReport;

public class XinyuMtaReporter {
    /**
     * Event ids that callers pass as mtaId; LinkFactory, for one, sends XINYU_APP_DOWNLOAD.
     */
    public static final String XINYU_LOGIN_SUCC = "v1000_login";
    public static final String XINYU_REGISTER_SUCC = "v1000_register";
    public static final String XINYU_APP_DOWNLOAD = "v1000_download";
    public static final String XINYU_RECOMMEND_PUSH_RECIEVE = "v1000_recommend_push";
    public static final String XINYU_RECOMMEND_DIALOG_SHOW = "v1000_recommend_layer";
    public static final String XINYU_BUTTON_APP_WALL_CLICK = "v1000_recommend_button";
    public static final String XINYU_UPDATA_DIALOG_SHOW = "v1000_update_layer";
    public static final String XINYU_ARTICLE_SHARE_CLICK = "v1000_share_article_click";
    public static final String XINYU_SHARE_APP = "v1000_share_app_click";
    
    private static final String LOG_TAG = XinyuMtaReporter.class.getSimpleName();
    
    /**
     * Shortcut for events without parameters; it passes a null array.
     */
    public static final void report(Context context, String mtaId) {
        report(context, mtaId, null);
    }
    
    public static final void report(Context context, String mtaId, String[] paramsArray) {
        MtaReport.trackCustomEvent(context, mtaId, paramsArray);
    }
}
