/*
 * Quick-login verification flow for one phone number fixed at construction. fetchCode asks
 * AccountManager to send a code, and comfirm checks the typed code locally before logging in with
 * it. Both requests show the shared GmqLoadingDialog, and every callback branch cancels it. On a
 * successful login it binds device info, tells AccountManager the account action is done and
 * finishes the calling activity. Errors from either request are shown as a tip carrying the
 * message from the callback.
 */
package com.obrabex.apps.matrix.account.register.validate;

import android.app.Activity;

import com.obrabex.apps.matrix.R;
import com.obrabex.apps.matrix.account.logic.AccountManager;
import com.obrabex.apps.matrix.account.logic.IAccountStragegy;
import com.obrabex.apps.matrix.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class QuickLoginStragey implements IActionStragegy {
    private static final long serialVersionUID = 1L;
    private static final String LOG_TAG = QuickLoginStragey.class.getSimpleName();    
    
    private String _phoneNum = null;
    private String _tips = null;
    
    public QuickLoginStragey(String phoneNum, String tips) {
        _phoneNum = phoneNum;
        _tips = tips;
    }
    
    @Override
    public String getPhoneNum() {
        return _phoneNum;
    }

    @Override
    public String getTips() {
        return _tips;
    }

    @Override
    public void fetchCode(final Activity activity) {
        // The loading dialog is shown before the asynchronous request, and both onSucc and onError
        // cancel it, so every branch below must keep its cancel call.
        GmqLoadingDialog.create(activity);
        
        AccountManager.getInstance().quickLoginVerifyNum(getPhoneNum(), new IAccountStragegy.ValidateCallback() {
            
            @Override
            public void onSucc(boolean isRegistered) {
                GmqLoadingDialog.cancel();
                // An unregistered number is only logged; the user is not told anything and the
                // flow carries on waiting for a code.
                if(!isRegistered) {
                    SwitchLogger.e(LOG_TAG, "fetchCode with isRegistered :"+ isRegistered);
                }
            }
            
            @Override
            public void onError(int ret, String msg) {
                GmqLoadingDialog.cancel();
                Tip.show(activity, msg);
            }
        });
    }

    @Override
    public void comfirm(final Activity activity, String code) {
        // The network check comes first, so an offline user gets the connection tip without any
        // input validation or loading dialog.
        if(!NetUtil.isConnected(activity)) {
            Tip.show(activity, R.string.connect_failed);
            return;
        }
        // A null code is treated as empty, and surrounding spaces are trimmed, so " 1234 " is
        // accepted as "1234".
        String phoneValidation = code == null ? "" : code.trim();
        if (phoneValidation.equals("")) {
            Tip.show(activity, "你还没有输入验证码哦");
            return;
        }
        int verifyNum = 0;
        try {
            // The code travels as an int, so leading zeros are dropped: "0123" becomes 123, while
            // "12a" or a value beyond int range lands in the catch and shows an error tip.
            verifyNum = Integer.parseInt(phoneValidation);
        } catch (NumberFormatException e) {
            Tip.show(activity, "验证码错误");
            return;
        }
        
        GmqLoadingDialog.create(activity, R.string.login_in_progress);
        AccountManager.getInstance().quickLogin(getPhoneNum(), verifyNum, new IAccountStragegy.Callback() {
            
            @Override
            public void onSucc() {
                GmqLoadingDialog.cancel();
    
                Tip.show(activity, R.string.login_succ);
    
                // After a successful login the order is: bind device info, report the finished
                // account action, then close this activity, which still has to be alive for the
                // first two calls.
                AccountManager.getInstance().bindDeviceInfo(activity);
                AccountManager.getInstance().onAccountActionFinish(activity);
                activity.finish();
            }
            
            @Override
            public void onError(int ret, String msg) {
                GmqLoadingDialog.cancel();
                Tip.show(activity, msg);
            }
            
        });
    }

    /**
     * Nothing to release; the flow holds no resources between calls.
     */
    @Override
    public void quit() {
    }

}
