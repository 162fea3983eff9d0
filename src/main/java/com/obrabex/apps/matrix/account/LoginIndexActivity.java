/*
 * Runs the account login screen. A click on the login button checks the network, then checks
 * locally that the id is an email or a phone number and that the password is a non-empty,
 * space-free string within the AccountManager length limits. Only then does it pass the id,
 * password and device id to AccountManager.login. On success it binds device info, lets
 * AccountManager close the account flow and finishes itself; on error it shows the returned
 * message. Links on the screen open registration or quick login, and the forgotten-password link
 * first asks through a dialog.
 */
package com.obrabex.apps.matrix.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.matrix.R;
import com.obrabex.apps.matrix.account.logic.AccountManager;
import com.obrabex.apps.matrix.account.logic.IAccountStragegy;
import com.obrabex.apps.matrix.account.register.PhoneRegisterInputActivity;
import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.apps.matrix.dialog.GmqAlertDialog;
import com.obrabex.apps.matrix.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class LoginIndexActivity extends BaseActivity{
    /**
     * Boolean extra. When true, the screen finishes as soon as it is created.
     */
    public static final String INTENT_ISEND_BOOLEAN = "is_end";
    
	private final static String LOG_TAG = LoginIndexActivity.class.getSimpleName();
	
	private ImageButton _backBtn;
	private Button _loginBtn;
	private Button _registerBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_index);
		getIntentData();
		initView();
	}
	
	private void getIntentData(){
	    // A normal launch has no extra and defaults to false, so the screen stays open.
	    // AccountManager.onAccountActionFinish relaunches this activity with CLEAR_TOP and the
	    // extra set to true, which closes the whole login flow.
	    boolean isEnd = getIntent().getBooleanExtra(INTENT_ISEND_BOOLEAN,false);
        if(isEnd){
            // finish() does not return from onCreate, so initView still runs on a screen that is
            // about to close.
            finish();
        }
	}
	
	private void initView(){
		initObrabexLogin();
		initObrabexRegister();
		initBackBtn();
		initForgetPasswd();
		initLoginQuick();
	}
	
	private void initForgetPasswd(){
		TextView forgetPasswd = (TextView)findViewById(R.id.login_forget_passwd);
		forgetPasswd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPasswd.getPaint().setAntiAlias(true);//抗锯齿
		
		forgetPasswd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetPassword();
			}
		});
	}
	
	private void initBackBtn(){
		_backBtn = (ImageButton)findViewById(R.id.login_title_btn_back);
		_backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.hideInputPanel(LoginIndexActivity.this);
				LoginIndexActivity.this.finish();
			}
		});
	}
	
	private void initObrabexLogin(){
		_loginBtn = (Button)findViewById(R.id.login_btn_login);
		_loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchLogger.d(LOG_TAG, "do obrabex login");
				// The network check runs before any input check, so an offline user sees only the
				// connection tip.
				if(!NetUtil.isConnected(LoginIndexActivity.this)){
					Tip.show(LoginIndexActivity.this, R.string.connect_failed);
					return;
				}
				String inputId = getInput(R.id.login_id_input);
				// The id passes if it is either a valid email or a valid phone number. The same id
				// can later prefill the quick login screen.
				if(!StringUtil.isLegalEmail(inputId) && !StringUtil.isLegalPhoneNumber(inputId)){
					Tip.show(LoginIndexActivity.this, R.string.input_correct_id);
					return;
				}
				String inputPasswd = getInput(R.id.login_passwd_input);
				
				// An empty password gets its own prompt, separate from the format error below.
				if(inputPasswd == null || inputPasswd.length() <= 0) {
				    Tip.show(LoginIndexActivity.this, R.string.login_input_password);
				    return ;
				}
                
				// With limits of 6 and 16, "abc12" fails on length (5), "abc 1234" fails on the
				// space, and "abcdef" passes.
				if(inputPasswd.contains(" ") || (inputPasswd.length() < AccountManager.PASSWD_MIN_LEN || inputPasswd.length() > AccountManager.PASSWD_MAX_LEN)){
					Tip.show(LoginIndexActivity.this, R.string.input_correct_passwd);
					return;
				}
				
				ActivityUtil.hideInputPanel(LoginIndexActivity.this);
				
				// The loading dialog opens before the request, and both callbacks below close it.
				GmqLoadingDialog.create(LoginIndexActivity.this);
				AccountManager.getInstance().login(inputId, inputPasswd, IdUtil.getDeviceUniqueId(LoginIndexActivity.this), new IAccountStragegy.Callback() {
                    
                    @Override
                    public void onSucc() {
                        GmqLoadingDialog.cancel();
                        Tip.show(LoginIndexActivity.this, R.string.login_succ);
                        // Device info is bound first. onAccountActionFinish then relaunches the
                        // entry screen of the flow with its end flag, and finally this instance
                        // closes.
                        AccountManager.getInstance().bindDeviceInfo(LoginIndexActivity.this);
                        AccountManager.getInstance().onAccountActionFinish(LoginIndexActivity.this);
                        LoginIndexActivity.this.finish();
                    }
                    
                    @Override
                    public void onError(int ret, String msg) {
                        GmqLoadingDialog.cancel();
                        // Only the message is shown; the numeric code ret is not used.
                        Tip.show(LoginIndexActivity.this, msg);
                    }
                });
			}
		});
	}

	private void initObrabexRegister(){
		_registerBtn = (Button)findViewById(R.id.login_btn_register);
		_registerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchLogger.d(LOG_TAG, "do obrabex register");
				register();
			}
		});
	}
	
	private String getInput(int id){
		// The id must refer to an EditText in this layout. The text is returned untrimmed, so
		// leading or trailing spaces count in the checks above.
		EditText et = (EditText)findViewById(id);
		String input = et.getText().toString();
		return input;
	}
	
	private void initLoginQuick(){
		TextView loginFast = (TextView)findViewById(R.id.login_fast_by_phone);
		loginFast.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loginFast.getPaint().setAntiAlias(true);//抗锯齿
		
		loginFast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				quickLogin();
			}
		});
	}
    
    private void register(){
        Intent intent = new Intent(this, PhoneRegisterInputActivity.class);
        startActivity(intent);
    }
    
    private void forgetPassword(){
        // 忘记密码时引导用户使用快捷登录
        GmqAlertDialog dialog = new GmqAlertDialog(this, getString(R.string.quick_login_commit), getString(R.string.quick_login), getString(R.string.cancel), new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                quickLogin();
                return false;
            }
            
            @Override
            public void onCancel() {
                
            }
        });
        dialog.show();
    }
	
	private void quickLogin(){
        Intent intent = new Intent(this, LoginQuickIndexActivity.class);
        
        String phoneNum = getInput(R.id.login_id_input);
        // The id is forwarded only when it is a valid email or phone number. The quick login
        // screen accepts only phone numbers, so a forwarded email is shown there but rejected on
        // submit.
        if(phoneNum!= null && phoneNum.length() > 0 && (StringUtil.isLegalEmail(phoneNum) || StringUtil.isLegalPhoneNumber(phoneNum))){
            intent.putExtra(LoginQuickIndexActivity.INTENT_FLAG_PHONE_STRING, phoneNum);
        }
        startActivity(intent);
    }
	
}
