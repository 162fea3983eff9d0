// Stand-in for the push SDK's manager (no push service can be had here). Registering gives the
// device a token of its own, kept across starts, and tells the callback and the app's receiver;
// tags are kept per app.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    private static final String TAG = "XGPushManager";
    private static final String PREFS = "xg_push";

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, null, callback);
    }

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    /**
     * The callback runs on the caller's thread before this returns, and the account is only
     * logged. The real SDK reports asynchronously after contacting its server and binds the
     * account there.
     */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        Log.i(TAG, "register " + token + " account " + account);
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        context.sendBroadcast(intent);
    }

    /**
     * Only forgets the stored token, so the next registration makes a new one; no callback or
     * broadcast follows.
     */
    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("token").commit();
        Log.i(TAG, "unregister");
    }

    public static void setTag(Context context, String tag) {
        Set<String> tags = getTags(context);
        tags.add(tag);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet("tags", tags).commit();
    }

    public static void deleteTag(Context context, String tag) {
        Set<String> tags = getTags(context);
        tags.remove(tag);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet("tags", tags).commit();
    }

    private static Set<String> getTags(Context context) {
        return new HashSet<String>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet("tags", new HashSet<String>()));
    }
}
