/*
 * Shows a centred modal dialog that offers login, register or close, and reports the choice
 * through Callback. Every button closes the dialog with cancel, which also triggers the cancel
 * listener. So onCancel is invoked not only for the close button or a back press but also
 * alongside onLogin and onRegister. Only the cancel listener checks callback for null, so the
 * login and register buttons need a non-null callback.
 */
package com.obrabex.apps.xinyu.common.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class LoginDialog {
    private Context _context;

    public interface Callback {
        void onLogin();

        void onRegister();
        
        void onCancel();
    }

    public LoginDialog(Context context) {
        _context = context;
    }

    /**
     * Inflates a new view and builds a new dialog on every call, so each show is independent and
     * nothing is kept between calls.
     */
    public void show(final Callback callback) {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View loginView = inflater.inflate(R.layout.dialog_login, null);
        final Dialog dialog = DialogFactory.createCenterDialog(_context, loginView, R.style.custom_dialog,
                LayoutParams.WRAP_CONTENT, 0.5f, true);
        
        TextView txtLogin = (TextView) loginView.findViewById(R.id.dialog_login_txt_login);
        txtLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel rather than dismiss is used here, which means the OnCancelListener below
                // runs for this click as well.
                dialog.cancel();
                callback.onLogin();
            }
        });
        
        TextView txtRegister = (TextView) loginView.findViewById(R.id.dialog_login_txt_register);
        txtRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                callback.onRegister();
            }
        });
        
        // Only cancels the dialog, so the cancel listener is the sole path that tells the caller
        // about a close.
        ImageButton cancelBtn = (ImageButton) loginView.findViewById(R.id.dialog_login_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        
        dialog.setOnCancelListener(new OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        
        dialog.show();
    }
}
