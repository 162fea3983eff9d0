// Stand-in for the stats SDK's StatService (no stats service can be had here): every page and event
// is written to the log under the tag "StatService", where a test can read it.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

public class StatService {
    private static final String TAG = "StatService";

    public static void startStatService(Context context, String appkey, String sdkVersion) throws MtaSDkException {
        if (appkey == null || appkey.length() == 0) {
            throw new MtaSDkException("no appkey");
        }
        Log.i(TAG, "start " + appkey + " channel " + StatConfig.getInstallChannel());
    }

    public static void trackBeginPage(Context context, String page) {
        Log.i(TAG, "page begin " + page);
    }

    public static void trackEndPage(Context context, String page) {
        Log.i(TAG, "page end " + page);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i(TAG, "event " + eventId + " " + properties);
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.i(TAG, "event " + eventId + (args == null ? "" : " " + Arrays.toString(args)));
    }
}
