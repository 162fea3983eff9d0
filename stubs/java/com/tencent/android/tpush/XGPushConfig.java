// Stand-in for the push SDK's settings (no push service can be had here): the stand-in registers
// without an access id or key, so the settings have nothing to act on.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    public static void enableDebug(Context context, boolean enable) {
    }

    public static void setAccessId(Context context, long id) {
    }

    public static void setAccessKey(Context context, String key) {
    }
}
