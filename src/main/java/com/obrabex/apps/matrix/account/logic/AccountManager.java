/*
 * A single shared facade for account operations. init stores an IAccountStragegy, and each
 * interface method forwards to it. If init has not been called, the method logs an error and
 * returns without calling the callback. The manager also records whether the flow started at login
 * or at registration. onAccountActionFinish uses that record to relaunch the entry screen with its
 * end flag and CLEAR_TOP, which closes the flow's screens. init must run before any operation, and
 * jumpLogin or jumpRegister before onAccountActionFinish.
 */
package com.obrabex.apps.matrix.account.logic;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.matrix.account.LoginIndexActivity;
import com.obrabex.apps.matrix.account.register.PhoneRegisterInputActivity;
import com.obrabex.libs.common.util.SwitchLogger;

public class AccountManager implements IAccountStragegy {

    /**
     * Shared limits; LoginIndexActivity checks the password against PASSWD_MIN_LEN and
     * PASSWD_MAX_LEN before calling login.
     */
    public static final int CODE_LEN = 4;
    public static final int PASSWD_MIN_LEN = 6;
    public static final int PASSWD_MAX_LEN = 16;
    public static final int NAME_MAX_LEN = 12;
    public static final String USER_BIRTH_INTERNAL = "-";
    public static final int RET_UPLOAD_AVATER_FIAL = -1001;

    private static AccountManager _instance;

    private static final String LOG_TAG = AccountManager.class.getSimpleName();

    private IAccountStragegy _stragegy;

    private static final int LOGIN_ENTRANCE_TYPE = 1;
    private static final int REGISTER_ENTRANCE_TYPE = 2;
    /**
     * Starts at 0, which matches neither type. Until jumpLogin or jumpRegister runs,
     * onAccountActionFinish does nothing. The value stays set in the singleton until the other
     * jump method changes it.
     */
    private int _entranceType;

    public static AccountManager getInstance() {
        // Created lazily on the first call; every later call returns that same instance.
        if (_instance == null) {
            _instance = new AccountManager();
        }
        return _instance;
    }

    private AccountManager() {

    }
    
    public void init(IAccountStragegy stragegy) {
        _stragegy = stragegy;
    }

    @Override
    public void login(String phoneNum, String passwork, String deviceId, Callback callback) {
        // Without a strategy the callback is never called, so anything the caller opened while
        // waiting is not closed from here.
        if (_stragegy == null) {
            SwitchLogger.e(LOG_TAG, "has not init");
            return;
        }
        _stragegy.login(phoneNum, passwork, deviceId, callback);
    }

    @Override
    public void registerVerifyNum(String phoneNum, ValidateCallback callback) {
        if (_stragegy == null) {
            SwitchLogger.e(LOG_TAG, "has not init");
            return;
        }
        _stragegy.registerVerifyNum(phoneNum, callback);
    }

    @Override
    public void registerVerifyComfirm(String phoneNum, int verifyNum, Callback callback) {
        if (_stragegy == null) {
            SwitchLogger.e(LOG_TAG, "has not init");
            return;
        }
        _stragegy.registerVerifyComfirm(phoneNum, verifyNum, callback);
    }

    @Override
    public void register(String phoneNum, int verifyNum, String name, String passwork,
            String iconPath, String deviceId, boolean isPicChanger, ProgressCallback callback) {
        if (_stragegy == null) {
            SwitchLogger.e(LOG_TAG, "has not init");
            return;
        }
        _stragegy.register(phoneNum, verifyNum, name, passwork, iconPath, deviceId, isPicChanger, callback);
    }

    @Override
    public void setInfo(String birth, String words, Callback callback) {
        if (_stragegy == null) {
            SwitchLogger.e(LOG_TAG, "has not init");
            return;
        }
        _stragegy.setInfo(birth, words, callback);
    }

    @Override
    public void quickLoginVerifyNum(String phoneNum, ValidateCallback callback) {
        if (_stragegy == null) {
            SwitchLogger.e(LOG_TAG, "has not init");
            return;
        }
        _stragegy.quickLoginVerifyNum(phoneNum, callback);        
    }

    @Override
    public void quickLogin(String phoneNum, int verifyNum, Callback callback) {
        if (_stragegy == null) {
            SwitchLogger.e(LOG_TAG, "has not init");
            return;
        }
        _stragegy.quickLogin(phoneNum, verifyNum, callback);   
    }
    
    @Override
    public void bindDeviceInfo(Activity activity) {
        if (_stragegy == null) {
            SwitchLogger.e(LOG_TAG, "has not init");
            return;
        }
        _stragegy.bindDeviceInfo(activity);
    }
    
    /**
     * 完成登录或注册
     */
    public void onAccountActionFinish(Activity activity) {
        // For example, after jumpLogin a successful login relaunches LoginIndexActivity with
        // is_end true and CLEAR_TOP, and the relaunched screen finishes itself in onCreate.
        if (LOGIN_ENTRANCE_TYPE == _entranceType) {
            // 登录，结束登录所有Activity
            Intent intent = new Intent(activity, LoginIndexActivity.class);
            intent.putExtra(LoginIndexActivity.INTENT_ISEND_BOOLEAN, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else if (REGISTER_ENTRANCE_TYPE == _entranceType) {
            // 注册，结束注册所有Activity
            Intent intent = new Intent(activity, PhoneRegisterInputActivity.class);
            intent.putExtra(PhoneRegisterInputActivity.INTENT_ISEND_BOOLEAN, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }
    
    /**
     * 跳转到登录
     */
    public void jumpLogin(Activity activity) {
        // The type is recorded before navigation, so a later onAccountActionFinish returns to the
        // login entry.
        _entranceType = LOGIN_ENTRANCE_TYPE;
        Intent intent = new Intent(activity, LoginIndexActivity.class);
        activity.startActivity(intent);
    }
    
    /**
     * 跳转到注册
     */
    public void jumpRegister(Activity activity) {
        // Recording the register type means onAccountActionFinish will unwind to
        // PhoneRegisterInputActivity.
        _entranceType = REGISTER_ENTRANCE_TYPE;
        Intent intent = new Intent(activity, PhoneRegisterInputActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    public void showAgreeProtocal(Activity activity) {
        if (_stragegy == null) {
            SwitchLogger.e(LOG_TAG, "has not init");
            return;
        }
        _stragegy.showAgreeProtocal(activity);
    }
}
