/*
 * Configures and drives a push SDK. init stores the debug flag, access id and key, and the other
 * methods register, unregister or tag the device through the SDK manager. Registration results
 * only reach the log, through a callback.
 */
package com.obrabex.apps.matrix.sdk.xgpush;

import android.app.Activity;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class XgPush {
	private static final String TAG = XgPush.class.getSimpleName();
	
	public static void init(
			Activity activity,
			long accessId,
			String accessKey,
			boolean isDebug) {
		
		XGPushConfig.enableDebug(activity, isDebug);
		XGPushConfig.setAccessId(activity, accessId);
		XGPushConfig.setAccessKey(activity, accessKey);
	}
	
	public static void registerPush(Activity activity) {
		XGPushManager.registerPush(activity.getApplicationContext(), new XGIOperateCallbackImpl());
	}
	
	public static void registerPush(Activity activity, String account) {
		XGPushManager.registerPush(activity.getApplicationContext(), account, new XGIOperateCallbackImpl());
	}
	
	/**
	 * The device is unregistered first and then registered again under the account "*".
	 */
	public static void unregisterPush(Activity activity) {
		XGPushManager.unregisterPush(activity);
		XGPushManager.registerPush(activity, "*");
	}
	
	public static void setTag(Activity activity, String tag) {
		XGPushManager.setTag(activity, tag);
	}
	
	public static void deleteTag(Activity activity, String tag) {
		XGPushManager.deleteTag(activity, tag);
	}
	
	
	/**
	 * Both outcomes are only logged; callers are never told whether registration succeeded.
	 */
	private static class XGIOperateCallbackImpl implements XGIOperateCallback {

		@Override
		public void onFail(Object data, int errCode, String msg) {
			Log.e(TAG, "register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
		}

		@Override
		public void onSuccess(Object data, int flag) {
			Log.i(TAG, "register push sucess. token:" + data);
		}
	}
	
}
