/*
 * Runs quick login by phone. The number field is prefilled from an intent extra. On submit the
 * number is checked locally and sent to AccountManager.quickLoginVerifyNum. Its ValidateCallback
 * reports whether the number is already registered, and the result picks which strategy object the
 * validate screen receives. The number is kept in a field between the request and the callback,
 * because the navigation methods read it after the reply.
 */
package com.obrabex.apps.matrix.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obrabex.apps.matrix.R;
import com.obrabex.apps.matrix.account.logic.AccountManager;
import com.obrabex.apps.matrix.account.logic.IAccountStragegy;
import com.obrabex.apps.matrix.account.register.PhoneRegisterInputActivity;
import com.obrabex.apps.matrix.account.register.PhoneRegisterValidateActivity;
import com.obrabex.apps.matrix.account.register.validate.QuickLoginStragey;
import com.obrabex.apps.matrix.account.register.validate.RegisterStagey;
import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.apps.matrix.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.StringUtil;

public class LoginQuickIndexActivity extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_FLAG_PHONE_STRING = "phoneNum";

    private EditText numberText = null;

    /**
     * Set in getVerifyNum just before the request and read by goRegisterComfirm and
     * goVerifyComfirm when the callback arrives.
     */
    private String phoneNumberLogin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login_quick);
        initView();
    }

    private void initView() {
        ImageButton back = (ImageButton) findViewById(R.id.login_quick_title_btn_back);
        ImageButton submit = (ImageButton) findViewById(R.id.login_quick_title_btn_register);
        numberText = (EditText) findViewById(R.id.login_quick_number_input);

        Button loginBtn = (Button) findViewById(R.id.login_quick_btn_login);
        loginBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);

        numberText.setText(getIntentPhoneNum());
    }

    private String getIntentPhoneNum() {
        String phoneNum = getIntent().getStringExtra(INTENT_FLAG_PHONE_STRING);
        // A launch without the extra leaves the field empty instead of passing null to setText.
        phoneNum = (phoneNum == null) ? "" : phoneNum;
        return phoneNum;
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three views and chooses the action by view id; other ids are
        // ignored.
        if (v.getId() == R.id.login_quick_title_btn_back) {
            finish();
        } else if (v.getId() == R.id.login_quick_btn_login) {
            getVerifyNum();
        } else if (v.getId() == R.id.login_quick_title_btn_register) {
            startRegisterActivity();
        }
    }

    private void startRegisterActivity() {
        Intent intent = new Intent(LoginQuickIndexActivity.this, PhoneRegisterInputActivity.class);
        startActivity(intent);
    }

    private void getVerifyNum() {
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.connect_failed);
            return;
        }
        phoneNumberLogin = numberText.getText().toString();
        phoneNumberLogin = (phoneNumberLogin == null) ? "" : phoneNumberLogin;

        // Only the phone format is accepted here, unlike the login screen, which also allows an
        // email.
        if (!StringUtil.isLegalPhoneNumber(phoneNumberLogin)) {
            Tip.show(this, R.string.login_bind_phone_input_error);
            return;
        }

        // The loading dialog stays open until either callback closes it.
        GmqLoadingDialog.create(this);
        AccountManager.getInstance().quickLoginVerifyNum(phoneNumberLogin, new IAccountStragegy.ValidateCallback() {

            @Override
            public void onSucc(boolean isRegistered) {
                GmqLoadingDialog.cancel();
                // A registered number continues as a quick login; an unregistered one continues as
                // a registration with the same number.
                if (isRegistered) {
                    goVerifyComfirm();
                } else {
                    goRegisterComfirm();
                }
            }

            @Override
            public void onError(int ret, String msg) {
                GmqLoadingDialog.cancel();
                Tip.show(LoginQuickIndexActivity.this, msg);
            }
        });
    }

    private void goRegisterComfirm() {
        Intent intent = new Intent(LoginQuickIndexActivity.this,
                PhoneRegisterValidateActivity.class);
        // The validate screen receives its strategy under this key. The object must be something
        // putExtra accepts, such as a Serializable or Parcelable.
        intent.putExtra(PhoneRegisterValidateActivity.INTENT_FLAG_STRAGEGY_IACTIONSTRAGEGY,
                new RegisterStagey(phoneNumberLogin, getString(R.string.register_validate_tips_tail)));
        startActivity(intent);
    }

    private void goVerifyComfirm() {
        Intent intent = new Intent(LoginQuickIndexActivity.this,
                PhoneRegisterValidateActivity.class);
        // Same screen and extra key as goRegisterComfirm, but with the quick login strategy, so
        // the validate screen follows the quick login flow.
        intent.putExtra(PhoneRegisterValidateActivity.INTENT_FLAG_STRAGEGY_IACTIONSTRAGEGY,
                new QuickLoginStragey(phoneNumberLogin, getString(R.string.register_validate_tips_tail)));
        startActivity(intent);
    }
}
