package com.obrabex.apps.xinyu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.obrabex.apps.matrix.account.LoginIndexActivity;
import com.obrabex.apps.matrix.account.LoginQuickIndexActivity;
import com.obrabex.apps.matrix.account.register.PhoneRegisterInfoActivity;
import com.obrabex.apps.matrix.account.register.PhoneRegisterInputActivity;
import com.obrabex.apps.matrix.account.register.PhoneRegisterSetPasswdActivity;
import com.obrabex.apps.matrix.account.register.PhoneRegisterValidateActivity;
import com.obrabex.apps.matrix.account.register.validate.RegisterStagey;
import com.obrabex.apps.matrix.dialog.BottomListDialog;
import com.obrabex.apps.matrix.dialog.GmqAlertDialog;
import com.obrabex.apps.matrix.dialog.GmqLoadingDialog;
import com.obrabex.apps.matrix.dialog.ProgressDialog;
import com.obrabex.apps.matrix.webview.WebViewActivity;
import com.obrabex.apps.xinyu.common.account.LoginDialog;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;
import com.obrabex.apps.xinyu.hearthole.collect.GmqMenuDialog;
import com.obrabex.apps.xinyu.hearthole.collect.HeartHoleMyCollectionActivity;
import com.obrabex.apps.xinyu.hearthole.detail.HeartHoleDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Every screen and dialog inflates with the resources it names (the upgrade dialogs: UpgradeTest). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetApp();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void everyActivityDialogAndThePopupOpen() throws Exception {
        open(WelcomeActivity.class, new Intent());
        open(HeartHoleDetailActivity.class, new Intent().putExtra("intent_key_id", "1001"));
        open(HeartHoleMyCollectionActivity.class, new Intent());
        open(LoginIndexActivity.class, new Intent());
        open(LoginQuickIndexActivity.class, new Intent());
        open(PhoneRegisterInputActivity.class, new Intent());
        open(PhoneRegisterValidateActivity.class, new Intent().putExtra("action_stragegy", new RegisterStagey("13800000000", "tips")));
        open(PhoneRegisterSetPasswdActivity.class, new Intent().putExtra("code", 1234).putExtra("phone_num", "13800000000"));
        open(PhoneRegisterInfoActivity.class, new Intent());
        open(WebViewActivity.class, new Intent().putExtra("url", "http://127.0.0.1/static/duty.html"));
        HeartHoleActivity home = open(HeartHoleActivity.class, new Intent());

        new GmqAlertDialog(home, "msg", "ok", "cancel", null).show();
        new GmqMenuDialog(home, "title", Arrays.asList("a", "b"), null).show();
        new BottomListDialog(home, Arrays.asList("a", "b"), null).show();
        new ProgressDialog(home).show();
        new LoginDialog(home).show(null);
        GmqLoadingDialog.create(home, R.string.login_in_progress);
        assertTrue(ShadowDialog.getShownDialogs().size() >= 6);
        GmqLoadingDialog.cancel();

        home.findViewById(R.id.title_igb_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
    }
}
