// Stand-in for the push SDK's settings (no push service can be had here): it keeps them in memory.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;
    static long accessId;
    static String accessKey;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static void setAccessId(Context context, long id) {
        accessId = id;
    }

    public static void setAccessKey(Context context, String key) {
        accessKey = key;
    }
}
