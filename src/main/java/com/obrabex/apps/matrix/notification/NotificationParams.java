/*
 * Holds the settings for one notification in public fields, and lets NotificationHelper check that
 * the required ones are present before posting.
 */
package com.obrabex.apps.matrix.notification;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class NotificationParams {
	private static final String TAG = NotificationParams.class.getSimpleName();
	
	public int id = 0;
	
	public String title = null;
	
	public String text = null;
	
	public String ticker = null;
	
	public int icon = 0;
		
	public int soundResId = 0;
	
	public boolean vibrateEnable = true;
	
	public Intent intent;
	
	public boolean autoCancel = true;
	
	/**
	 * Checks the fields in order and logs only the first failure. The id and icon must be above 0,
	 * and title, text and ticker must be non-empty. For example, id 0 with every other field valid
	 * still returns false.
	 */
	boolean isOK() {
		boolean ok = false;
		
		if (id <= 0) {
			Log.e(TAG, "the id of notification must > 0 , but id = " + id);
		} else if (TextUtils.isEmpty(title)) {
			Log.e(TAG, "the title of notification is empty");
		} else if (TextUtils.isEmpty(text)) {
			Log.e(TAG, "the text of notification is empty");
		} else if (TextUtils.isEmpty(ticker)) {
			Log.e(TAG, "the ticker of notification is empty");
		} else if (icon <= 0) {
			Log.e(TAG, "the icon of notification must > 0 , but icon = " + icon);
		} else {
			ok = true;
		}
		
		return ok;
	}
}
