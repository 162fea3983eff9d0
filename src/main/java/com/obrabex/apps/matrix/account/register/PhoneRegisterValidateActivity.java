/*
 * Verification-code screen whose real work is delegated to an IActionStragegy received as a
 * serializable intent extra. The strategy supplies the phone number and tip text shown, sends
 * codes through fetchCode, checks an entered code through comfirm and is told through quit when
 * the user leaves. A 60-second RefetchCounter disables the refetch button and shows the seconds
 * left, then re-enables it when time runs out. A counter starts when the screen opens and again on
 * each refetch tap. The strategy is read before the views are built because the tips and click
 * handlers use it.
 */
package com.obrabex.apps.matrix.account.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.matrix.R;
import com.obrabex.apps.matrix.account.logic.AccountManager;
import com.obrabex.apps.matrix.account.register.validate.IActionStragegy;
import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.libs.common.ui.Tip;

public class PhoneRegisterValidateActivity extends BaseActivity {
    private static final String LOG_TAG = PhoneRegisterValidateActivity.class.getSimpleName();
    /**
     * 60 seconds in total, ticking once per second.
     */
    private static final int COUNT_DOWN_TIME = 60 * 1000;
    private static final int COUNT_DOWN_INTERVAL = 1000;
    
    private IActionStragegy _actionStragegy;
    private Button _refetchBtn;
    private RefetchCounter _refetchCounter;
    
    public static final String INTENT_FLAG_STRAGEGY_IACTIONSTRAGEGY = "action_stragegy";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_validate);
        // The strategy must be loaded first, because initView reads its phone number and tips and
        // wires handlers that call it.
        initStragegy();
        initView();
    }
    
    private void initStragegy() {
        Intent intent = getIntent();
        _actionStragegy = (IActionStragegy)intent.getSerializableExtra(INTENT_FLAG_STRAGEGY_IACTIONSTRAGEGY);
    }
    
    private void initView() {
        initBackBtn();
        initValidateTip();
        initRefetch();
        initSubmit();
        startCounter();
    }
    
    /**
     * Each call builds a new counter, whose constructor disables the refetch button right away.
     */
    private void startCounter() {
        String btnText = getResources().getString(R.string.phone_code_refetch);
        _refetchCounter = new RefetchCounter(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL, btnText);
        _refetchCounter.start();
    }
    
    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the button after the screen is gone.
        _refetchCounter.cancel();
        super.onDestroy();
    }
    
    private void initRefetch() {
        _refetchBtn = (Button) findViewById(R.id.phone_register_validate_refetch_code);
        _refetchBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The counter restarts before the code is requested, so the button is disabled
                // immediately and cannot be tapped twice.
                startCounter();
                _actionStragegy.fetchCode(PhoneRegisterValidateActivity.this);
            }
        });
    }
    
    private void initSubmit() {
        OnSubmitClickListener submitListener = new OnSubmitClickListener();
        ImageButton registerValidate = (ImageButton) findViewById(R.id.phone_register_validate_title_btn_submit);
        registerValidate.setOnClickListener(submitListener);
    }
    
    private class OnSubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            String code = getInput(R.id.phone_register_validate_number_input);
            // Only the length is checked here (exactly CODE_LEN); the content is left to the strategy's
            // confirm.
            if (null == code || AccountManager.CODE_LEN != code.length() ) {
                Tip.show(PhoneRegisterValidateActivity.this, R.string.phone_input_code_wrong);
                return;
            }
            _actionStragegy.comfirm(PhoneRegisterValidateActivity.this, code);
        }
    }
    
    private void initValidateTip() {
        TextView tip = (TextView) this.findViewById(R.id.phone_register_validate_tip);
        tip.setText(_actionStragegy.getPhoneNum());
        
        TextView tipTrail = (TextView) this.findViewById(R.id.phone_register_layout_validate_tips_tail);
        tipTrail.setText(_actionStragegy.getTips());
    }
    
    private void initBackBtn() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.phone_register_validate_title_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToQuit();
            }
        });
    }
    
    /**
     * The screen finishes first and then the strategy is told the user quit, with no confirm step.
     */
    private void tryToQuit() {
        this.finish();
        _actionStragegy.quit();
    }
    
    private String getInput(final int id) {
        EditText et = (EditText) this.findViewById(id);
        String input = et.getText().toString();
        return input;
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returning without calling super keeps back presses on tryToQuit, so the strategy is
        // always notified.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            tryToQuit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        } 
    }
    
    /**
     * Drives the refetch button: disabled and counting down while running, and enabled with its
     * plain label when finished.
     */
    private class RefetchCounter extends CountDownTimer {
        private String _btnText;
        
        public RefetchCounter(long millisInFuture, long countDownInterval, String btnText) {
            super(millisInFuture, countDownInterval);
            _btnText = btnText;
            
            // Disabling in the constructor means the button is off as soon as a counter exists,
            // even before start is called.
            _refetchBtn.setEnabled(false);
        }
        
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, for example 59400 ms left shows as "label(59)".
            int seconds = (int)(millisUntilFinished/1000);
            _refetchBtn.setTextColor(getResources().getColor(R.color.register_validate_refresh_btn_disable));
            _refetchBtn.setText(_btnText + "(" + String.valueOf(seconds) + ")");
        }
        
        @Override
        public void onFinish() {
            _refetchBtn.setTextColor(getResources().getColor(R.color.register_validate_refresh_btn_enable));
            _refetchBtn.setText(_btnText);
            // Re-enabling happens only here, so the button stays off for the full 60 seconds after
            // each fetch.
            _refetchBtn.setEnabled(true);
        }
    }
}
