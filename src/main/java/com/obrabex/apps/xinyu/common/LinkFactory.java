/*
 * Opens links that come from app content. A link with the "xinyu" scheme and "download" authority
 * downloads a file through FileLoader, using its url, title and desc query parameters, and reports
 * a download event. Other xinyu links do nothing, and any other link goes to a browser through an
 * ACTION_VIEW intent. checkDownLoadUriEnable tells callers whether a link is still worth offering,
 * by checking whether the apkName package it names is installed.
 */
package com.obrabex.apps.xinyu.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrabex.apps.matrix.download.FileLoader;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

public class LinkFactory {

    private final static String SCHEME = "xinyu";

    private final static String LINK_DOWNLOAD = "download";

    private static final String TAG = LinkFactory.class.getSimpleName();

    /**
     * Set only while execute runs, so download can reach the activity. It is cleared afterwards
     * whether dispatch succeeded or threw.
     */
    private static Activity mActivity = null;

    public static boolean execute(Activity activity, String link, String[] mtaPramsArray) {
        SwitchLogger.d(TAG, "LinkFactory.execute() link = " + link);

        boolean result = false;

        // Null or empty links return false without being parsed.
        if (link == null || "".equals(link)) {
            return result;
        }

        try {
            mActivity = activity;

            Uri uri = Uri.parse(link);

            String scheme = uri.getScheme();
            if (SCHEME.equals(scheme)) {
                xinyu(uri, mtaPramsArray);
            } else {
                http(mActivity, link);
            }
            // The result is true once dispatch returns without throwing. This holds even when a
            // xinyu link has no handler, or when no browser was found, since http catches that
            // case itself.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Not kept past this call, so the activity can be freed.
        mActivity = null;

        return result;
    }

    public static void http(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK makes the browser open in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, a tip is shown instead of the exception propagating.
            e.printStackTrace();
            Tip.show(activity, "打开失败，未找到浏览器");
        }
    }

    private static void xinyu(Uri uri, String[] mtaParamsArray) {
        String authority = uri.getAuthority();
        if (LINK_DOWNLOAD.equals(authority)) {
            download(uri, mtaParamsArray);
        }
    }

    private static void download(Uri uri, String[] mtaParamsArray) {
        String title = uri.getQueryParameter("title");
        String desc = uri.getQueryParameter("desc");
        String url = uri.getQueryParameter("url");

        // A missing query parameter arrives here as null. mActivity is the activity that execute
        // set.
        FileLoader.load(mActivity, url, title, desc);

        XinyuMtaReporter.report(mActivity, XinyuMtaReporter.XINYU_APP_DOWNLOAD, mtaParamsArray);
    }

    public static boolean checkDownLoadUriEnable(Context context, String link) {
        Uri uri = Uri.parse(link);

        if (!SCHEME.equals(uri.getScheme()) || !LINK_DOWNLOAD.equals(uri.getAuthority())) {
            return true;
        }

        String packgeName = uri.getQueryParameter("apkName");
        if (!PackageUtil.isAppInstall(context, packgeName)) {
            return true;
        }

        return false;
    }

}
