/*
 * Wraps a statistics SDK. init first writes the reporting configuration and then starts the
 * service; the track methods log each event id and forward it unchanged.
 */
package com.obrabex.apps.matrix.sdk.mta;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.util.Properties;

public class MtaReport {
	private static final String TAG = MtaReport.class.getSimpleName();
	
	public static void init(Activity activity, String appkey, String installChannel, boolean isDebugMode) {
		Log.d(TAG, "init(): appkey = " + appkey + " ; installChannel = " + installChannel);
		
		initMTAConfig(isDebugMode, installChannel);
		startStatService(activity, appkey);
	}
	
	private static void initMTAConfig(boolean isDebugMode, String channel) {
		Log.d(TAG, "isDebugMode:" + isDebugMode);
		// Debug mode sends events instantly, with automatic exception capture and smart reporting
		// turned off. Release mode sends at app launch with exception capture on.
		if (isDebugMode) {
			StatConfig.setDebugEnable(true);
			StatConfig.setAutoExceptionCaught(false);
			StatConfig.setEnableSmartReporting(false);
			StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
		} else {
			StatConfig.setDebugEnable(false);
			StatConfig.setAutoExceptionCaught(true);
			StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
		}
		
		// The install channel is set in both modes.
		StatConfig.setInstallChannel(channel);
	}
	
	
	/**
	 * A start failure is logged and not rethrown, so init still returns normally.
	 */
	private static void startStatService(Activity activity, String appkey) {
		try {
			StatService.startStatService(activity, appkey, "2.0.0");
		} catch (MtaSDkException e) {
			Log.e(TAG, "MTA start failed.", e);
		}
	}
	
	public static void trackCustomKVEvent(final Context ctx, final String event_id, final Properties properties) {
		Log.i(TAG, "mta event_id = " + event_id);
		StatService.trackCustomKVEvent(ctx, event_id, properties);
	}

	public static void trackCustomEvent(final Context ctx, final String event_id, final String ... args) {
		Log.i(TAG, "mta event_id = " + event_id);
		StatService.trackCustomEvent(ctx, event_id, args);
	}
	
}
