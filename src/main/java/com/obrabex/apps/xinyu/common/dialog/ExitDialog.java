/*
 * Wraps a GmqAlertDialog that asks the user to confirm leaving the account, with yes and no
 * buttons. The one-argument constructor supplies its own callback, while the two-argument form
 * takes the caller's callback instead. show() only forwards to the wrapped dialog.
 */
package com.obrabex.apps.xinyu.common.dialog;

import android.app.Activity;

import com.obrabex.apps.matrix.dialog.GmqAlertDialog;
import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.account.LoginDialog;

public class ExitDialog {
    
    GmqAlertDialog dialog;
    
    public ExitDialog(final Activity activity) {
        dialog = new GmqAlertDialog(activity, "确定要退出账号吗?", "是", "否", new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                // Logging out happens before LoginDialog opens, so the login prompt appears with
                // no account signed in. Its register and login choices jump to those screens
                // through the same facade.
                AccountSystemFacade.getInstance(activity).logout();
                new LoginDialog(activity).show(new LoginDialog.Callback(){

                    @Override
                    public void onRegister() {
                        AccountSystemFacade.getInstance(activity).jumpRegister(activity);
                    }

                    @Override
                    public void onLogin() {
                        AccountSystemFacade.getInstance(activity).jumpLogin(activity);
                    }

                    @Override
                    public void onCancel() {
                    }});
                return false;
            }
            @Override
            public void onCancel() {
                
            }
        });
    }
    
    public ExitDialog(Activity activity, GmqAlertDialog.Callback callback) {
        dialog = new GmqAlertDialog(activity, "确定要退出账号吗?", "是", "否", callback);
    }
    
    public void show() {
        dialog.show();
    }
    
}
