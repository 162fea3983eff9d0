/*
 * Robolectric tests that drive the login screens against a local test server prepared by
 * TestSupport, which also supplies registered phone numbers and the SMS codes the server sent.
 * Each test clicks real views and reads the result from the latest toast, from started intents or
 * from the server's saved state. One test covers password login. Another covers the order of the
 * input checks and the server's error texts, and the last covers the SMS quick-login path,
 * including the hand-off to registration.
 */
package com.obrabex.apps.matrix.account;

import static com.obrabex.apps.xinyu.TestSupport.follow;
import static com.obrabex.apps.xinyu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.matrix.R;
import com.obrabex.apps.matrix.account.register.PhoneRegisterInputActivity;
import com.obrabex.apps.matrix.account.register.PhoneRegisterValidateActivity;
import com.obrabex.apps.matrix.account.register.validate.QuickLoginStragey;
import com.obrabex.apps.matrix.account.register.validate.RegisterStagey;
import com.obrabex.apps.xinyu.TestSupport;
import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.account.MineInfoModel;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private HeartHoleActivity home;
    private AccountSystemFacade facade;

    /**
     * Resets the app state before each test and builds a fresh home activity, so a login from an
     * earlier test does not carry over.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetApp();
        home = Robolectric.buildActivity(HeartHoleActivity.class).setup().get();
        facade = AccountSystemFacade.getInstance(home);
    }

    /** A registered phone whose account is logged out again. */
    private String registeredPhone() throws Exception {
        // registerAndLogin leaves the account logged in, so it is logged out here before the login
        // screen is used.
        String phone = TestSupport.registerAndLogin(home, "secret1");
        facade.logout();
        return phone;
    }

    /** The login screen, opened the way the login dialog opens it. */
    private LoginIndexActivity openLogin() {
        facade.jumpLogin(home);
        return follow(home, LoginIndexActivity.class);
    }

    private String tryLogin(LoginIndexActivity login, String id, String passwd) throws Exception {
        // Clearing the toasts first makes the wait below stop at this click's answer, not at a
        // toast left by an earlier attempt.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.login_id_input)).setText(id);
        ((EditText) login.findViewById(R.id.login_passwd_input)).setText(passwd);
        login.findViewById(R.id.login_btn_login).performClick();
        // Every outcome of a click, whether a local check or a server reply, shows a toast, and
        // replies arrive asynchronously.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordLoginStoresCredentialsFetchesProfileBindsDeviceAndCloses() throws Exception {
        String phone = registeredPhone();
        LoginIndexActivity login = openLogin();
        assertEquals(login.getString(R.string.login_succ), tryLogin(login, phone, "secret1"));
        // Success finishes the screen and starts LoginIndexActivity again with the end flag set.
        assertTrue(login.isFinishing());
        Intent end = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginIndexActivity.class.getName(), end.getComponent().getClassName());
        assertTrue(end.getBooleanExtra(LoginIndexActivity.INTENT_ISEND_BOOLEAN, false));

        // The fetched profile carries the default nickname, 小 followed by the last four digits:
        // 13800001234 gives 小1234.
        waitUntil(() -> ("小" + phone.substring(7)).equals(MineInfoModel.getInstance(home).getName()));
        String uid = facade.getUid();
        // The device binding shows up as a deviceid in the server's state file for this user.
        waitUntil(() -> deviceOf(phone).length() > 0);

        // The login survives a reset of the app, and so does the logout that follows.
        TestSupport.resetApp();
        assertTrue(AccountSystemFacade.getInstance(home).isLogin());
        assertEquals(uid, AccountSystemFacade.getInstance(home).getUid());
        AccountSystemFacade.getInstance(home).logout();
        TestSupport.resetApp();
        assertFalse(AccountSystemFacade.getInstance(home).isLogin());
    }

    private String deviceOf(String phone) throws Exception {
        JSONObject state = new JSONObject(new String(Files.readAllBytes(new File(TestSupport.serverData, "state.json").toPath()), "UTF-8"));
        // optString yields an empty string while no deviceid is stored, which the wait above
        // treats as not yet bound.
        return state.getJSONObject("users").getJSONObject(phone).getJSONObject("device").optString("deviceid");
    }

    @Test
    public void inputIsCheckedInOrderAndServerErrorsAreNamed() throws Exception {
        String phone = registeredPhone();
        LoginIndexActivity login = openLogin();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the connection error wins even over an invalid id and an empty
        // password, so that check comes first.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(login.getString(R.string.connect_failed), tryLogin(login, "abc", ""));
        // The saved network is put back so that the remaining attempts reach the input checks.
        shadowOf(cm).setActiveNetworkInfo(network);

        // Seven digits fail the id check before the password is looked at.
        assertEquals(login.getString(R.string.input_correct_id), tryLogin(login, "1380000", "secret1"));
        assertEquals(login.getString(R.string.login_input_password), tryLogin(login, phone, ""));
        // A space, five characters and seventeen characters all give the same password message.
        assertEquals(login.getString(R.string.input_correct_passwd), tryLogin(login, phone, "sec ret1"));
        assertEquals(login.getString(R.string.input_correct_passwd), tryLogin(login, phone, "12345"));
        assertEquals(login.getString(R.string.input_correct_passwd), tryLogin(login, phone, "12345678901234567"));
        // A well-formed but wrong password and an unregistered number are both rejected by the
        // server, and its message texts are shown as they come.
        assertEquals("密码不正确", tryLogin(login, phone, "123456"));
        assertEquals("该手机号未注册", tryLogin(login, TestSupport.newPhone(), "123456"));
        assertFalse(facade.isLogin());
    }

    @Test
    public void quickLoginWithTheSmsCode() throws Exception {
        String phone = registeredPhone();
        LoginIndexActivity login = openLogin();
        ((EditText) login.findViewById(R.id.login_id_input)).setText(phone);
        login.findViewById(R.id.login_fast_by_phone).performClick();
        LoginQuickIndexActivity quick = follow(login, LoginQuickIndexActivity.class);
        EditText number = quick.findViewById(R.id.login_quick_number_input);
        // The number typed on the login screen carries over to the quick-login screen.
        assertEquals(phone, number.getText().toString());

        quick.findViewById(R.id.login_quick_title_btn_register).performClick();
        assertEquals(PhoneRegisterInputActivity.class.getName(), shadowOf(quick).getNextStartedActivity().getComponent().getClassName());

        quick.findViewById(R.id.login_quick_btn_login).performClick();
        waitUntil(() -> shadowOf(quick).peekNextStartedActivity() != null);
        PhoneRegisterValidateActivity validate = follow(quick, PhoneRegisterValidateActivity.class);
        assertTrue(validate.getIntent().getSerializableExtra("action_stragegy") instanceof QuickLoginStragey);
        assertEquals(phone, ((TextView) validate.findViewById(R.id.phone_register_validate_tip)).getText().toString());
        TextView refetch = validate.findViewById(R.id.phone_register_validate_refetch_code);
        // When the validation screen opens, its refetch button is disabled.
        assertFalse(refetch.isEnabled());

        EditText code = validate.findViewById(R.id.phone_register_validate_number_input);
        // A two-digit code is rejected on the spot, without a server round trip, so no wait is
        // needed.
        code.setText("12");
        validate.findViewById(R.id.phone_register_validate_title_btn_submit).performClick();
        assertEquals(validate.getString(R.string.phone_input_code_wrong), ShadowToast.getTextOfLatestToast());
        String right = TestSupport.inbox(phone);
        // Picks a code certain to differ from the real one: 1001 when the real code is 1000, else
        // 1000.
        code.setText(right.equals("1000") ? "1001" : "1000");
        validate.findViewById(R.id.phone_register_validate_title_btn_submit).performClick();
        waitUntil(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(right);
        validate.findViewById(R.id.phone_register_validate_title_btn_submit).performClick();
        waitUntil(() -> validate.getString(R.string.login_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(facade.isLogin());
        assertTrue(validate.isFinishing());
        // Quick login ends the same way as password login, with the end flag on the next started
        // intent.
        assertTrue(shadowOf(validate).getNextStartedActivity().getBooleanExtra(LoginIndexActivity.INTENT_ISEND_BOOLEAN, false));

        // A number without an account goes to registration, and only phone numbers pass.
        number.setText(TestSupport.newPhone());
        // The quick screen stays alive behind the finished validation screen, so its number field
        // is reused here.
        quick.findViewById(R.id.login_quick_btn_login).performClick();
        waitUntil(() -> shadowOf(quick).peekNextStartedActivity() != null);
        assertTrue(shadowOf(quick).getNextStartedActivity().getSerializableExtra("action_stragegy") instanceof RegisterStagey);
        number.setText("someone@example.com");
        quick.findViewById(R.id.login_quick_btn_login).performClick();
        // An email address is refused locally, because quick login takes phone numbers only.
        assertEquals(quick.getString(R.string.login_bind_phone_input_error), ShadowToast.getTextOfLatestToast());
        quick.findViewById(R.id.login_quick_title_btn_back).performClick();
        assertTrue(quick.isFinishing());
    }
}
