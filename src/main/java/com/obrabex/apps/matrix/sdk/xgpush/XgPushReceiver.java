package com.obrabex.apps.matrix.sdk.xgpush;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

/**
 * Push receiver of the app: a text message's content is the JSON of an XgPushMsg, which is handed
 * to onTextMessage; content that is not such JSON goes to onException.
 */
public abstract class XgPushReceiver extends XGPushBaseReceiver {

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        XgPushMsg msg;
        try {
            msg = new XgPushMsg(new JSONObject(message.getContent()));
        } catch (Exception e) {
            onException(e);
            return;
        }
        onTextMessage(context, msg);
    }

    public abstract void onTextMessage(Context context, XgPushMsg message);

    public abstract void onException(Exception e);
}
