/*
 * Registration verification flow for one phone number fixed at construction. fetchCode asks
 * AccountManager to send a registration code. comfirm parses the entered code and has
 * AccountManager verify it. On success it opens the set-password screen, passing the number and
 * the parsed code along. Every callback branch cancels the shared loading dialog and shows server
 * errors as tips.
 */
package com.obrabex.apps.matrix.account.register.validate;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.matrix.account.logic.AccountManager;
import com.obrabex.apps.matrix.account.logic.IAccountStragegy;
import com.obrabex.apps.matrix.account.register.PhoneRegisterSetPasswdActivity;
import com.obrabex.apps.matrix.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

public class RegisterStagey implements IActionStragegy {
    private static final long serialVersionUID = 1L;
    private static final String LOG_TAG = RegisterStagey.class.getSimpleName();    
    
    private String _phoneNum = null;
    private String _tips = null;
    
    public RegisterStagey(String phoneNum, String tips) {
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
    public void comfirm(final Activity activity, String code) {
        // The dialog opens before parsing, so the parse-failure path must cancel it itself.
        GmqLoadingDialog.create(activity);
        int verifyNum = 0;
        try {
            // The code is parsed exactly as given, with no trimming: null, empty, or padded input
            // such as " 1234" all throw NumberFormatException and end in the catch.
            verifyNum = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            GmqLoadingDialog.cancel();
            Tip.show(activity, "验证码错误");
            return;
        }
        // A final copy is needed because the anonymous callback captures it; the same int is later
        // handed to the set-password screen.
        final int codeNum = verifyNum;
        AccountManager.getInstance().registerVerifyComfirm(getPhoneNum(), verifyNum, new IAccountStragegy.Callback() {
            
            @Override
            public void onSucc() {
                GmqLoadingDialog.cancel();
                // The loading dialog is cancelled before navigating; this activity is not
                // finished, so it stays on the back stack.
                toSetPasswd(activity, _phoneNum, codeNum); 
            }
            
            @Override
            public void onError(int ret, String msg) {
                GmqLoadingDialog.cancel();
                Tip.show(activity, msg);
            }
        });
    }

    @Override
    public void quit() {
    }

    @Override
    public void fetchCode(final Activity activity) {
        GmqLoadingDialog.create(activity);
        
        AccountManager.getInstance().registerVerifyNum(getPhoneNum(), new IAccountStragegy.ValidateCallback() {
            
            @Override
            public void onSucc(boolean isRegistered) {
                GmqLoadingDialog.cancel();
                // For registration, an already-registered number is the unexpected case, and it is
                // only logged.
                if(isRegistered) {
                    SwitchLogger.e(LOG_TAG, "fetchCode with isRegistered:" + isRegistered);
                }
            }
            
            @Override
            public void onError(int ret, String msg) {
                GmqLoadingDialog.cancel();
                Tip.show(activity, msg);
            }
        });        
    }
    
    /**
     * The set-password screen reads the code as an int extra and the number as a string extra.
     */
    private void toSetPasswd(Activity activity, String phoneNum, int code) {
        Intent intent = new Intent(activity, PhoneRegisterSetPasswdActivity.class);
        intent.putExtra(PhoneRegisterSetPasswdActivity.INTENT_FLAG_CODE_INT, code);
        intent.putExtra(PhoneRegisterSetPasswdActivity.INTENT_FLAG_PHONENUM_STRING, phoneNum);
        activity.startActivity(intent);
    }
}
