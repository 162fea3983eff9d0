/*
 * A process-wide singleton holds the auth tokens and uid set by init. Each read and write builds
 * the preferences file name from the current uid, so init must come before the getters, clear or a
 * sync to reach the right account. synFromNetWork sends both tokens to user.entry, writes nickname
 * and icon on success, and then forwards the outcome to the caller's callback.
 */
package com.obrabex.apps.xinyu.common.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.lib.webc.WebcClient;
import com.obrabex.lib.webc.WebcObject.WebcString;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructUserEntryRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructUserEntryResponse;

/**
 * The logged-in user's profile (nickname and icon URL), kept per uid in private preferences so it
 * shows at once on the next start. init chooses the account; clear forgets that account's profile.
 */
public class MineInfoModel {
    private static final String MODEL_ID = "com_obrabex_apps_xinyu_common_account_mineinfomodel_";
    private static final String KEY_NAME = "name";
    private static final String KEY_ICON = "icon";

    /**
     * Built on the first getInstance call; context arguments passed after that are ignored.
     */
    private static MineInfoModel _instance;

    private Context _context;
    private String _auth = "";
    private String _pauth = "";
    private String _uid = "";

    public static synchronized MineInfoModel getInstance(Context context) {
        if (_instance == null) {
            // The application context is kept so the singleton holds no activity.
            _instance = new MineInfoModel(context.getApplicationContext());
        }
        return _instance;
    }

    private MineInfoModel(Context context) {
        _context = context;
    }

    public void init(String auth, String pauth, String uid) {
        _auth = auth;
        _pauth = pauth;
        _uid = uid;
    }

    /** Fetches the profile with user.entry and stores it; the callback, if any, gets the result. */
    public void synFromNetWork(final WebcClient.UserEntryCallback callback) {
        // The preferences are picked before the request, so a response still goes to the uid that
        // asked even if init switches accounts meanwhile.
        final SharedPreferences prefs = getPrefs();
        WebcStructUserEntryRequest request = new WebcStructUserEntryRequest();
        request.auth = new WebcString().set(_auth);
        request.pauth = new WebcString().set(_pauth);
        WebcClient.invokeUserEntry(request, new WebcClient.UserEntryCallback() {
            @Override
            public void onSuccess(WebcStructUserEntryResponse response) {
                // commit writes before the caller's callback runs, so getters for the same uid
                // already see the new values inside that callback.
                prefs.edit().putString(KEY_NAME, response.data.nickname.get())
                        .putString(KEY_ICON, response.data.icon.get()).commit();
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(WebcClient.Error error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    public String getName() {
        // An empty string until a sync has succeeded for this uid.
        return getPrefs().getString(KEY_NAME, "");
    }

    public String getIcon() {
        return getPrefs().getString(KEY_ICON, "");
    }

    public void clear() {
        // Only the current uid's file is emptied; other accounts' files are untouched.
        getPrefs().edit().clear().commit();
    }

    private SharedPreferences getPrefs() {
        return _context.getSharedPreferences(MODEL_ID + _uid, Context.MODE_PRIVATE);
    }
}
