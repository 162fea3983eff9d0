// Stand-in for the push SDK's receiver base. The SDK delivers to the app's manifest receiver as a
// broadcast: ACTION_FEEDBACK after a registration, ACTION_PUSH_MESSAGE with a message's "content".
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_ERROR_CODE = "errorCode";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT)));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0),
                    new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
