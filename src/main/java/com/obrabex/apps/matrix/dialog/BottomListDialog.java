/*
 * Bottom-anchored, full-width dialog that shows up to six text buttons plus a cancel button, all
 * taken from a fixed layout. The constructor inflates the view, fills the buttons from the given
 * list and wires every button to this class as click listener. A click maps the button id back to
 * its list index, reports it through the Callback, then dismisses.
 */
package com.obrabex.apps.matrix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obrabex.apps.matrix.R;

import java.util.List;

public class BottomListDialog extends Dialog implements View.OnClickListener{
    /**
     * Matches the six button ids the layout provides (btn_0 to btn_5); list entries past this
     * count are never shown.
     */
    private static final int MAX_BTN_NUM = 6;
    private Activity _activity;
    private View _view;
    private List<String> _btnTextList;
    /**
     * Called on every button click without a null check, so a callback must be supplied.
     */
    private Callback _callback;
    
    public BottomListDialog(Activity activity, List<String> btnTextList, Callback callback) {
        super(activity, R.style.custom_dialog_pic);
        _activity = activity;
        _btnTextList = btnTextList;
        _callback = callback;
        
        // init runs in order: inflate and position the window, fill the buttons, wire cancel. The
        // button steps look up views in _view, so initDialog must come first.
        init();
    }
    
    private void init() {
        initDialog();
        initBtnList();
        initCancelBtn();
    }
    
    private void initCancelBtn() {
        Button cancelBtn = (Button) _view.findViewById(R.id.dialog_bottom_list_btn_cancel);
        cancelBtn.setOnClickListener(this);
    }

    private void initBtnList() {
        // A list of eight texts shows only the first six; an empty list shows only the cancel
        // button.
        for(int i=0;i<_btnTextList.size() && i<MAX_BTN_NUM;++i) {
            initBtn(i, _btnTextList.get(i));
        }
    }
    
    /**
     * Only buttons with an entry are made visible here; any others keep the visibility set in the
     * layout.
     */
    private void initBtn(int index, String btnText) {
        int btnId = getBtnIdByIndex(index);
        Button btn = (Button) _view.findViewById(btnId);
        btn.setText(btnText);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);
    }
    
    /**
     * Index 0 to 5 maps to its button id; initBtnList never passes anything larger, so the default
     * branch to the cancel id is not reached from there.
     */
    private int getBtnIdByIndex(int index) {
        int btnId;
        switch(index){
        case 0:
            btnId = R.id.dialog_bottom_list_btn_0;
            break;
        case 1:
            btnId = R.id.dialog_bottom_list_btn_1;
            break;
        case 2:
            btnId = R.id.dialog_bottom_list_btn_2;
            break;
        case 3:
            btnId = R.id.dialog_bottom_list_btn_3;
            break;
        case 4:
            btnId = R.id.dialog_bottom_list_btn_4;
            break;
        case 5:
            btnId = R.id.dialog_bottom_list_btn_5;
            break;
        default:
            btnId = R.id.dialog_bottom_list_btn_cancel;
        }
        
        return btnId;
    }
    
    private void initDialog() {
        _view = LayoutInflater.from(_activity).inflate(R.layout.dialog_bottom_list, null);
        // A very large minimum width makes the content stretch across the whole window width.
        _view.setMinimumWidth(10000);
        
        Window window = getWindow();
        WindowManager.LayoutParams lParams = window.getAttributes();
        lParams.x = 0;
        lParams.y = 0;
        // With x and y at 0 and gravity BOTTOM, the dialog sits flush against the bottom edge of
        // the screen.
        lParams.gravity = Gravity.BOTTOM;
        window.setAttributes(lParams);
        onWindowAttributesChanged(lParams);
        
        // Touching outside or pressing back closes the dialog without calling onCancel; only the
        // cancel button reports it.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(_view);
    }
    
    @Override
    public void onClick(View v) {
        // Each list button reports its zero-based index before the dialog is dismissed, so the
        // callback runs while the dialog is still showing.
        if(v.getId() == R.id.dialog_bottom_list_btn_0) {
            _callback.onClick(0);
            dismiss();
        } else if(v.getId() == R.id.dialog_bottom_list_btn_1) {
            _callback.onClick(1);
            dismiss();
        } else if(v.getId() == R.id.dialog_bottom_list_btn_2) {
            _callback.onClick(2);
            dismiss();
        } else if(v.getId() == R.id.dialog_bottom_list_btn_3) {
            _callback.onClick(3);
            dismiss();
        } else if(v.getId() == R.id.dialog_bottom_list_btn_4) {
            _callback.onClick(4);
            dismiss();
        } else if(v.getId() == R.id.dialog_bottom_list_btn_5) {
            _callback.onClick(5);
            dismiss();
        } else if(v.getId() == R.id.dialog_bottom_list_btn_cancel) {
            _callback.onCancel();
            dismiss();
        }
    }
    
    public interface Callback {
        void onClick(int index);
        void onCancel();
    }
}
