/*
 * Centered confirm dialog with a message, an OK button and an optional cancel button. The
 * constructor inflates the layout, fills the texts and wires both buttons. It then builds the
 * Dialog through DialogFactory. Each button first notifies the optional Callback and then closes
 * the dialog.
 */
package com.obrabex.apps.matrix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.matrix.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqAlertDialog {
    private Context _context = null;
    private String _msg = null;
    private String _okText = null;
    private String _cancelText = null;
    /**
     * Created at the end of init; show and setCancelble depend on the constructor having finished.
     */
    private Dialog _dialog = null;
    private View _view = null;
    private Callback _callback = null;
    
    public GmqAlertDialog(Context context, String msg, String okText, String cancelText, Callback callback) {
        this._context = context;
        this._msg = msg;
        this._okText = okText;
        this._cancelText = cancelText;
        this._callback = callback;
        init();
    }
    
    private void init() {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        _view = inflater.inflate(R.layout.dialog_gmq_alert, null);
        
        TextView text = (TextView) _view.findViewById(R.id.dialog_common_msg);
        Button cancelBtn = (Button) _view.findViewById(R.id.dialog_common_cancel);
        Button okBtn = (Button) _view.findViewById(R.id.dialog_common_ok);
        
        text.setText(_msg);
        
        okBtn.setText(_okText);
        // Passing null as the cancel text hides the cancel button, leaving a single-button dialog.
        if(_cancelText == null) {
            SwitchLogger.d("tag", "cancel button set gone");
            cancelBtn.setVisibility(View.GONE);
        } else {
            SwitchLogger.d("tag", "cancel button set visible");
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(_cancelText);
        }
        
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The callback is optional here, unlike the dialog itself.
                if(_callback != null) {
                    _callback.onCancel();
                }
                // _dialog is assigned only after this listener is set, but the listener runs on a
                // click, by which time init has finished. cancel() also fires any
                // OnCancelListener, while the OK path below uses dismiss(), which does not.
                _dialog.cancel();
            }
        });
        
        okBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(_callback != null) {
                    _callback.onOk();
                }
                _dialog.dismiss();
            }
        });
        
        _dialog = DialogFactory.createCenterDialog(_context, _view, 
                                R.style.custom_dialog, LayoutParams.WRAP_CONTENT,
                                0.5f, true);
        
    }
    
    public void show() {
        _dialog.show();
    }
    
    public void setCancelble(boolean isCancelBle) {
        _dialog.setCancelable(isCancelBle);
    }
    
    /**
     * onOk returns a boolean, but the OK handler calls it and dismisses regardless of the result.
     */
    public interface Callback {
        boolean onOk();
        void onCancel();
    }
}
