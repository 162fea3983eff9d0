/*
 * Defines the account backend operations. AccountManager implements them by forwarding to the
 * strategy given to init. Results come back through three callback shapes: plain success or error,
 * success carrying whether a phone number is registered, and a progress variant used by register.
 */
package com.obrabex.apps.matrix.account.logic;

import android.app.Activity;

public interface IAccountStragegy {

    public static interface Callback {
        public void onSucc();

        public void onError(int ret, String msg);
    }

    public static interface ValidateCallback {
        /**
         * LoginQuickIndexActivity uses isRegistered to choose between the quick login and
         * registration strategies.
         */
        public void onSucc(boolean isRegistered);

        public void onError(int ret, String msg);
    }

    public static interface ProgressCallback {
        public void onSucc();

        public void onError(int ret, String msg);

        /**
         * Reports progress on register as current out of total.
         */
        public void onPregress(long current, long total);
    }

    void login(String phoneNum, String passwork, String deviceId, Callback callback);

    void registerVerifyNum(String phoneNum, ValidateCallback callback);

    void registerVerifyComfirm(String phoneNum, int verifyNum, Callback callback);

    void register(String phoneNum, int verifyNum, String name, String passwork, String iconPath,
            String deviceId, boolean isPicChanger, ProgressCallback callback);

    void setInfo(String birth, String words, Callback callback);

    void quickLoginVerifyNum(String phoneNum, ValidateCallback callback);

    void quickLogin(String phoneNum, int verifyNum, Callback callback);
    
    void bindDeviceInfo(Activity activity);
    
    void showAgreeProtocal(Activity activity);
}
