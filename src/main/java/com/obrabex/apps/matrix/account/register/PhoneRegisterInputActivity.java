/*
 * First step of phone registration: the user enters a phone number, and the server is asked
 * whether that number is already registered. A submit click checks the network and the number's
 * format, then calls AccountManager.registerVerifyNum. Its callback opens
 * PhoneRegisterValidateActivity, passing a RegisterStagey for a new number or a QuickLoginStragey
 * for a known one, each carrying the phone and a tip string. The screen also opens the agreement
 * and can close itself through the is_end intent extra.
 */
package com.obrabex.apps.matrix.account.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.matrix.R;
import com.obrabex.apps.matrix.account.logic.AccountManager;
import com.obrabex.apps.matrix.account.logic.IAccountStragegy;
import com.obrabex.apps.matrix.account.register.validate.QuickLoginStragey;
import com.obrabex.apps.matrix.account.register.validate.RegisterStagey;
import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.apps.matrix.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class PhoneRegisterInputActivity extends BaseActivity {

    /**
     * Intent extra key. When the extra is true, the activity finishes as soon as it is created.
     */
    public static final String INTENT_ISEND_BOOLEAN = "is_end";
    
    /**
     * Set on each submit click and read later by fetchRegisterCode's success callback through
     * toValidate.
     */
    private String _phone;
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
  
        setContentView(R.layout.activity_phone_register_input);  

        getIntentData();
        initView();
    }

    private void getIntentData() {
    	// finish() does not stop onCreate, so initView still runs before the activity closes.
    	boolean isEnd = getIntent().getBooleanExtra(INTENT_ISEND_BOOLEAN, false);
    	if(isEnd){
    		finish();
    	}
    }
    private void initView() {
    	initBackBtn();
        initAgreement();
        initRegister();
    }
    
    
    /**
     * 到验证页面
     */
    private void toValidate(){
        Intent intent=new Intent(this,PhoneRegisterValidateActivity.class);
        // The validate screen chooses its behavior from the strategy object in this extra: here
        // the registration path, carrying the typed phone.
        intent.putExtra(PhoneRegisterValidateActivity.INTENT_FLAG_STRAGEGY_IACTIONSTRAGEGY, new RegisterStagey(_phone, PhoneRegisterInputActivity.this.getString(R.string.register_validate_tips_tail)));
        startActivity(intent);
    }
    private void goQuikLogin(String phone){
        Intent intent=new Intent(this,PhoneRegisterValidateActivity.class);
        // Same target screen as toValidate, but with the quick-login strategy for a number the
        // server reports as registered.
        intent.putExtra(PhoneRegisterValidateActivity.INTENT_FLAG_STRAGEGY_IACTIONSTRAGEGY, new QuickLoginStragey(phone, PhoneRegisterInputActivity.this.getString(R.string.quick_login_confirm_tips)));
        startActivity(intent);
    }
    
    private void initRegister() {
        OnRegisterClickListener registerListener=new OnRegisterClickListener();
        ImageButton registerSubmit = (ImageButton)findViewById(R.id.phone_register_title_btn_submit);
        registerSubmit.setOnClickListener(registerListener);
    }
    
    /**
     * 点击注册按钮
     */
    private class OnRegisterClickListener implements View.OnClickListener{
        
        @Override
        public void onClick(View v)
        {
            // The raw text is used as typed, with no trimming, for both the format check and the
            // request.
            _phone = getInput(R.id.phone_register_number_input);
            // The network is checked before the number format, so offline users see the connection
            // tip even for a bad number.
            if(!NetUtil.isConnected(PhoneRegisterInputActivity.this)){
                Tip.show(PhoneRegisterInputActivity.this, R.string.connect_failed);
                return;
            }
            if(!StringUtil.isLegalPhoneNumber(_phone)){
                Tip.show(PhoneRegisterInputActivity.this, R.string.input_correct_phone);
                return;
            }
            
            fetchRegisterCode();
        }
    }
    
    
    /**
     * 访问后台，已注册则去快速登录，未注册则到验证页面
     */
    private void fetchRegisterCode(){
        // The loading dialog is opened here and closed in both callbacks before anything else
        // happens.
        GmqLoadingDialog.create(this);
        AccountManager.getInstance().registerVerifyNum(_phone, new IAccountStragegy.ValidateCallback(){
            @Override
            public void onSucc(boolean isRegistered){
                GmqLoadingDialog.cancel();
                // The server's answer picks the next step: quick login for a known number, code
                // validation for a new one.
                if (isRegistered) {
                    goQuikLogin(_phone);
                }
                else {
                    toValidate();
                }
            }
            @Override
            public void onError(int ret, String msg){
                GmqLoadingDialog.cancel();
                // The server message is shown as given, and the user stays on this screen to
                // retry.
                Tip.show(PhoneRegisterInputActivity.this, msg);
            }});
    }
    
    
    private void initAgreement() {
    	TextView agreement = (TextView)findViewById(R.id.phone_register_agreement_name);
        agreement.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                SwitchLogger.d(LOG_TAG, "to see agreement");
                AccountManager.getInstance().showAgreeProtocal(
                		PhoneRegisterInputActivity.this);
                
            }});
    }
    
	private void initBackBtn() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.phone_register_title_btn_back);
		// Hides the keyboard before finishing, so it does not stay open over the previous screen.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.hideInputPanel(PhoneRegisterInputActivity.this);
				finish();
			}
		});
	}
    
    /**
     * 输入框根据ID获取用户输入值
     */
    private String getInput( int id ){
        // The cast assumes that id names an EditText in this layout. Any other view type throws
        // ClassCastException.
        EditText et = (EditText)findViewById(id);
        String input = et.getText().toString();
        return input;
    }
    
    
    private static final String LOG_TAG = PhoneRegisterInputActivity.class.getSimpleName();
}
