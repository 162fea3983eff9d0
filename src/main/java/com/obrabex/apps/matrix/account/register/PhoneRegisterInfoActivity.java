/*
 * Collects optional profile details after phone registration: a birth date picked in a date dialog
 * and a short one-line signature capped at SIGN_MAX_LEN characters. Clicks on the header back
 * button, the submit button and the birth field all route through onClick. Submitting sends both
 * values to AccountManager.setInfo when either one is filled and a network is available, and
 * finishes at once when both are empty. setBirth writes the birth text and updateDatePickDialog
 * parses it back, so both must keep the same separator and year-month-day order. Leaving by back
 * key, back button or a finished submit always goes through end().
 */
package com.obrabex.apps.matrix.account.register;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.matrix.R;
import com.obrabex.apps.matrix.account.logic.AccountManager;
import com.obrabex.apps.matrix.account.logic.IAccountStragegy;
import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.apps.matrix.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.Calendar;
import java.util.Date;

public class PhoneRegisterInfoActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText    _birthEdt;
    private EditText    _wordsEdt;
    /**
     * Formatted birth date. It is set only by setBirth after a non-future pick and stays null
     * until then.
     */
    private String      _birth;
    
    /**
     * Signature character limit, passed to MaxInputTextWatcher and echoed in its limit tip.
     */
    private static final int SIGN_MAX_LEN = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_phone_register_info);
        
        init();
    }
    
    private void init() {
        initView();
    }
    
    private void initView() {
        initHead();
        initBirthView();
        initSoftInput();
        
        _wordsEdt = (EditText)findViewById(R.id.phone_register_info_edt_words);
        _wordsEdt.addTextChangedListener(new MaxInputTextWatcher(_wordsEdt, SIGN_MAX_LEN, new MaxInputTextWatcher.Callback(){

            @Override
            public void onMaxInputReached(int maxLen) {
                Tip.show(PhoneRegisterInfoActivity.this, "你只能输入" + maxLen + "个字");
                
            }

            @Override
            public void onTextChanged(String currentStr, int maxLen) {
                // Only the last character is checked. For "hi\n" (length 3), delete(2, 3) leaves
                // "hi", so Enter never adds a line.
                if (currentStr.endsWith("\n")){
                    _wordsEdt.getEditableText().delete(currentStr.length()-1, currentStr.length());
                }
            }}));
    }
    
    private void initSoftInput() {
        // Tapping the background layout hides the soft keyboard.
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.phone_register_info_layout);
        
        layout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ActivityUtil.hideInputPanel(PhoneRegisterInfoActivity.this);
            }});
    }
    
    private void initHead() {
        ImageButton backBtn = (ImageButton)findViewById(R.id.head_title_btn_back);
        backBtn.setOnClickListener(this);
        
        TextView titleTxt = (TextView)findViewById(R.id.head_title_txt);
        titleTxt.setText("个人资料");
        
        // The header submit button is reused with an OK image and triggers toNext through onClick.
        ImageButton nextBtn = (ImageButton)findViewById(R.id.head_title_btn_submit);
        nextBtn.setImageResource(R.drawable.title_btn_ok_selector);
        nextBtn.setOnClickListener(this);
    }
    
    private void initBirthView() {
        _birthEdt = (EditText)findViewById(R.id.phone_register_info_edt_birth);
        // The birth field works as a button that opens the date picker instead of being typed
        // into.
        _birthEdt.setOnClickListener(this);
    }
    
    /**
     * Created lazily on first use and reused afterwards, so its picked date carries over between
     * openings.
     */
    private DatePickerDialog _dateDialog;
    private void showDatePickerDialog(){
        // Keeps a second tap on the birth field from re-showing a dialog that is already open.
        if (_dateDialog != null && _dateDialog.isShowing()){
            return;
        }
        if (_dateDialog == null){
            Calendar currentDate = Calendar.getInstance();
            // clear() before set() zeroes the time fields, and month 0 is January, so the first
            // opening starts at 1 January 1990.
            currentDate.clear();
            currentDate.set(1990, 0, 1);
            
            _dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The flag is set by the back-key listener below. It is consumed once here,
                    // and setBirth is skipped for that callback.
                    if(isDatePickerCancel){
                        isDatePickerCancel = false;
                        
                    }else{
                        setBirth(year, monthOfYear, dayOfMonth);
                    }
                    
                }}, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
                // Returning false leaves the back key to its normal handling, so the dialog still
                // dismisses. The listener only records the cancel.
                _dateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                	@Override
                	public boolean onKey(DialogInterface dialog, int keyCode,
                			KeyEvent event) {
                		if (keyCode == KeyEvent.KEYCODE_BACK) {
                			isDatePickerCancel = true;
                		}
                		return false;
                	}
                });
        }else{
            // When the dialog is reused, the picker is re-synced to whatever date the birth field
            // currently shows.
            updateDatePickDialog();
        }
        
        _dateDialog.show();
    }
    private boolean isDatePickerCancel = false;
    private void updateDatePickDialog(){
        if (_dateDialog == null){
            return;
        }
        String showBirth = _birthEdt.getText().toString();
        // An empty field leaves the picker on its current date.
        if (showBirth == null || showBirth.length() <= 0){
            return;
        }
        
        int  year;
        int  monthOfYear;
        int  dayOfMonth;
        try{
            year = Integer.parseInt(getSplitFromString(0, showBirth, AccountManager.USER_BIRTH_INTERNAL));
            monthOfYear = Integer.parseInt(getSplitFromString(1, showBirth, AccountManager.USER_BIRTH_INTERNAL));
            dayOfMonth = Integer.parseInt(getSplitFromString(2, showBirth, AccountManager.USER_BIRTH_INTERNAL));
        }catch(Exception ex){
            return;
        }
        
        // The text stores a 1-based month (setBirth writes monthOfYear + 1), but DatePicker
        // expects a 0-based month.
        monthOfYear--;
        _dateDialog.updateDate(year, monthOfYear, dayOfMonth);
    }
    
    /**
     * Returns the piece at index, or "" when data is empty or has too few pieces. String.split
     * treats internal as a regular expression.
     */
    private String getSplitFromString(int index, String data, String internal){
        String sp = "";
        if (data == null || data.length() <= 0){
            return sp;
        }
        String[] birthDate = data.split(internal);
        if (birthDate.length >= index + 1){
            try{
                sp = birthDate[index];
            }catch(Exception ex){
                sp = "";
            }
        }
        return  sp;
    }
    
    /**
     * The month is 0-based on both sides. If today is month 5 day 10 of the current year, then
     * (same year, 5, 11) and (same year, 6, 1) are true, while (same year, 5, 10) is false.
     */
    private boolean isAfterToday(int year, int monthOfYear, int dayOfMonth) {
        Calendar cl = Calendar.getInstance();
        cl.clear();
        cl.setTime(new Date());
        
        return (year > cl.get(Calendar.YEAR)) ||
            (year == cl.get(Calendar.YEAR) && (monthOfYear > cl.get(Calendar.MONTH) ||
                    monthOfYear == cl.get(Calendar.MONTH) && dayOfMonth > cl.get(Calendar.DAY_OF_MONTH)));
    }
    
    private void setBirth(int year, int monthOfYear, int dayOfMonth) {
        // A future date only shows a tip, and both _birth and the field keep their previous value.
        if (isAfterToday(year, monthOfYear, dayOfMonth)) {
            Tip.show(this, R.string.info_birth_future_tips);
        }
        else {
            // Pads month and day to two digits. Picking year 1995, monthOfYear 4, day 7 gives
            // "1995", "05", "07" joined by USER_BIRTH_INTERNAL.
            _birth = year + AccountManager.USER_BIRTH_INTERNAL + String.format("%02d", monthOfYear + 1) + AccountManager.USER_BIRTH_INTERNAL + String.format("%02d", dayOfMonth);
            _birthEdt.setText(_birth);
        }
    }
    
    private void toNext() {
        String words = _wordsEdt.getText().toString();
        
        // With both fields empty, the screen closes as a successful registration without any
        // request.
        if (words == null || words.length() <= 0) {
            if (_birth == null || _birth.length() <= 0) {
                Tip.show(this, R.string.register_succ);
                end();
                return;
            }
        }
        
        // The network is checked only when there is something to send.
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_exception);
            return;
        }
        GmqLoadingDialog.create(this);
        // _birth can still be null here when only the signature was filled in.
        AccountManager.getInstance().setInfo(_birth, words, new IAccountStragegy.Callback(){

            @Override
            public void onSucc() {
                GmqLoadingDialog.cancel();
                Tip.show(PhoneRegisterInfoActivity.this, R.string.register_succ);
                end();
            }

            @Override
            public void onError(int ret, String msg) {
                // On error the screen stays open with its inputs, so the user can submit again.
                GmqLoadingDialog.cancel();
                Tip.show(PhoneRegisterInfoActivity.this, msg);
            }});
    }
    
    /**
     * Hides the keyboard and reports the finished account action to AccountManager. It then
     * finishes the activity only if that call has not already done so.
     */
    private void end() {
        ActivityUtil.hideInputPanel(this);
        jumpOutAndDestory();
        if(!this.isFinishing()){
            this.finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through end(), so the account flow is told it has finished
        // instead of only popping this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            end();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void jumpOutAndDestory(){
        AccountManager.getInstance().onAccountActionFinish(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_title_btn_submit) {
            toNext();
        }
        else if (v.getId() == R.id.phone_register_info_edt_birth) {
            showDatePickerDialog();
        }
        else if (v.getId() == R.id.head_title_btn_back) {
            end();
        }
    }
}
