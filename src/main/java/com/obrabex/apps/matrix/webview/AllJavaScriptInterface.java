/*
 * Object exposed to page JavaScript. ControleBack parses its argument as JSON and passes the
 * boolean "isControle" to the callback.
 */
package com.obrabex.apps.matrix.webview;

import android.webkit.JavascriptInterface;

import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

 class AllJavaScriptInterface {
	 
	 private static final String TAG = AllJavaScriptInterface.class.getSimpleName();

	public AllJavaScriptInterface(Callback callback) {
		_callback = callback;
	}
	
	private Callback _callback;
	
	@JavascriptInterface
	public void ControleBack(String arg, int callbackId) {
		try{
			// Malformed JSON, or a missing or non-boolean key, throws JSONException; it is printed
			// and the callback is not called.
			JSONObject json = new JSONObject(arg);
        	if(_callback != null) {
        		Boolean isControl = json.getBoolean("isControle");
        		_callback.onControleBack(isControl);	
        	}
        	
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	
	interface Callback{
		void onControleBack(boolean isControl);
	}
	private void log(String msg){
		SwitchLogger.d(TAG, msg);
	}
}
