/*
 * Keeps the signed-in account's auth, pauth and uid in memory and mirrors them to a private
 * SharedPreferences file named by MODEL_ID. The constructor loads the stored values, with an empty
 * string for any that is missing. Every setData or clear writes all three back at once, so the
 * fields and the file stay in step.
 */
package com.obrabex.apps.xinyu.common.account;

import android.content.Context;
import android.content.SharedPreferences;

class AccountModel {
	
	private SharedPreferences _sharedPreferences;
	private static final String MODEL_ID = "com_obrabex_apps_xinyu_common_account_accountmodel";
	
	private static final String KEY_AUTH = "auth";
	private static final String KEY_PAUTH = "pauth";
	private static final String KEY_UID = "uid";
	
	private String _auth;
	private String _pauth;
	private String _uid;
	
	public AccountModel(Context context) {
		_sharedPreferences = context.getSharedPreferences(MODEL_ID, Context.MODE_PRIVATE);
		getDataFromLocal();
	}
	
	public void setData(String auth, String pauth, String uid) {
		_auth = auth;
		_pauth = pauth;
		_uid = uid;
		saveDataToLocal();
	}
	
    public void clear() {
        _auth = "";
        _pauth = "";
        _uid = "";
        saveDataToLocal();
    }
	
	public String getAuth() {
		return _auth;
	}
	
	public String getPauth() {
		return _pauth;
	}
	
	public String getUid() {
		return _uid;
	}
	
	/**
	 * True only if all three values are non-null and non-empty. After clear, or before anything
	 * was ever saved, the values are empty strings and this returns false.
	 */
	public boolean checkEntity() {
		return _auth != null && _auth.length() > 0 && 
			   _pauth != null && _pauth.length() > 0 &&
			   _uid != null && _uid.length() > 0;
	}
	
	/**
	 * Uses commit, which writes synchronously on the calling thread, so the values are on disk
	 * when setData or clear returns.
	 */
	private void saveDataToLocal() {
		_sharedPreferences.edit().putString(KEY_AUTH, _auth).putString(KEY_PAUTH, _pauth).putString(KEY_UID, _uid).commit();
	}
	
	private void getDataFromLocal() {
		_auth = _sharedPreferences.getString(KEY_AUTH, "");
		_pauth = _sharedPreferences.getString(KEY_PAUTH, "");
		_uid = _sharedPreferences.getString(KEY_UID, "");
	}

}
