/*
 * Robolectric tests for the registration path against the local test server from TestSupport:
 * phone number, SMS code, password with nickname and avatar, then the optional profile screen.
 * throughTheCode walks the first two screens and returns the password screen. pickAvatar answers
 * the gallery and crop requests itself, with a real picture file. Uploads are counted as files in
 * the server's uploads folder. One test rewrites the server config to block this device and
 * restores it afterwards.
 */
package com.obrabex.apps.matrix.account.register;

import static com.obrabex.apps.xinyu.TestSupport.follow;
import static com.obrabex.apps.xinyu.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.matrix.R;
import com.obrabex.apps.matrix.account.register.validate.QuickLoginStragey;
import com.obrabex.apps.matrix.account.register.validate.RegisterStagey;
import com.obrabex.apps.matrix.dialog.BottomListDialog;
import com.obrabex.apps.matrix.webview.WebViewActivity;
import com.obrabex.apps.xinyu.TestSupport;
import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.account.MineInfoModel;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;
import com.obrabex.libs.common.util.IdUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private HeartHoleActivity home;
    private AccountSystemFacade facade;

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetApp();
        home = Robolectric.buildActivity(HeartHoleActivity.class).setup().get();
        facade = AccountSystemFacade.getInstance(home);
    }

    private PhoneRegisterInputActivity openRegister() {
        facade.jumpRegister(home);
        return follow(home, PhoneRegisterInputActivity.class);
    }

    /**
     * Each call starts from a fresh registration screen opened from home, and the code typed is
     * whatever the server last sent to that number.
     */
    private PhoneRegisterSetPasswdActivity throughTheCode(String phone) throws Exception {
        PhoneRegisterInputActivity input = openRegister();
        ((EditText) input.findViewById(R.id.phone_register_number_input)).setText(phone);
        input.findViewById(R.id.phone_register_title_btn_submit).performClick();
        waitUntil(() -> shadowOf(input).peekNextStartedActivity() != null);
        PhoneRegisterValidateActivity validate = follow(input, PhoneRegisterValidateActivity.class);
        assertTrue(validate.getIntent().getSerializableExtra("action_stragegy") instanceof RegisterStagey);
        // The validation screen shows the registration wording, not the quick-login one.
        assertEquals(validate.getString(R.string.register_validate_tips_tail),
                ((TextView) validate.findViewById(R.id.phone_register_layout_validate_tips_tail)).getText().toString());
        ((EditText) validate.findViewById(R.id.phone_register_validate_number_input)).setText(TestSupport.inbox(phone));
        validate.findViewById(R.id.phone_register_validate_title_btn_submit).performClick();
        waitUntil(() -> shadowOf(validate).peekNextStartedActivity() != null);
        return follow(validate, PhoneRegisterSetPasswdActivity.class);
    }

    /** Picks a picture from the gallery and plays the crop app's part. */
    private void pickAvatar(PhoneRegisterSetPasswdActivity setPasswd) throws Exception {
        setPasswd.findViewById(R.id.phone_register_set_passwd_img_icon).performClick();
        // Tapping the avatar opens a bottom list whose first entry is the gallery choice.
        BottomListDialog dialog = (BottomListDialog) ShadowDialog.getLatestDialog();
        assertEquals(setPasswd.getString(R.string.dialog_menu_pic),
                ((TextView) dialog.findViewById(R.id.dialog_bottom_list_btn_1)).getText().toString());
        dialog.findViewById(R.id.dialog_bottom_list_btn_1).performClick();
        ShadowActivity shadow = shadowOf(setPasswd);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Robolectric records a start for result in both queues, so this drains the plain queue
        // too; without it, later waits on peekNextStartedActivity would see the pick intent at
        // once.
        shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(setPasswd.getCacheDir(), "gallery_picture.png");
        Files.copy(new File("stubs/server/www/images/a1.png").toPath(), picture.toPath());
        // The gallery answer is a file uri pointing to a copy of a stub image.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Because a crop was asked for, the gallery result leads straight to a crop request.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result is written to the file named in EXTRA_OUTPUT, and the empty result
        // intent below is enough because the picture is taken from that file.
        Files.copy(picture.toPath(), new File(output.getPath()).toPath());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    private int uploads() {
        String[] files = new File(TestSupport.serverData, "uploads").list();
        // list returns null while the uploads folder does not exist, and that counts as zero.
        return files == null ? 0 : files.length;
    }

    @Test
    public void newNumberThroughToTheInfoScreenWithAnAvatar() throws Exception {
        String phone = TestSupport.newPhone();
        PhoneRegisterSetPasswdActivity setPasswd = throughTheCode(phone);
        pickAvatar(setPasswd);
        File tmpIcon = new File(setPasswd.getFilesDir(), "tmp_mine_icon.jpg");
        // The picked avatar is kept as a temporary file until registration submits it.
        assertTrue(tmpIcon.exists());
        assertNotNull(((ImageView) setPasswd.findViewById(R.id.phone_register_set_passwd_img_icon)).getDrawable());

        ((EditText) setPasswd.findViewById(R.id.phone_register_set_passwd_passwd_input)).setText("secret1");
        ((EditText) setPasswd.findViewById(R.id.register_set_passwd_nickname_input)).setText("新朋友");
        int before = uploads();
        setPasswd.findViewById(R.id.phone_register_set_passwd_title_btn_submit).performClick();
        // A progress dialog covers the screen while the request runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.obrabex.apps.matrix.dialog.ProgressDialog);
        waitUntil(() -> shadowOf(setPasswd).peekNextStartedActivity() != null);
        // Exactly one file is uploaded, and the temporary icon is deleted afterwards.
        assertEquals(before + 1, uploads());
        assertFalse(tmpIcon.exists());
        assertTrue(facade.isLogin());
        PhoneRegisterInfoActivity info = follow(setPasswd, PhoneRegisterInfoActivity.class);
        // The saved profile points at the uploaded avatar and keeps the nickname typed here.
        waitUntil(() -> MineInfoModel.getInstance(home).getIcon().contains("/uploads/avatar_"));
        assertEquals("新朋友", MineInfoModel.getInstance(home).getName());

        ((EditText) info.findViewById(R.id.phone_register_info_edt_words)).setText("每天都开心");
        info.findViewById(R.id.head_title_btn_submit).performClick();
        waitUntil(() -> info.getString(R.string.register_succ).equals(ShadowToast.getTextOfLatestToast()));
        // Saving the info finishes the flow and restarts the phone input screen with its end flag.
        assertTrue(info.isFinishing());
        Intent end = shadowOf(info).getNextStartedActivity();
        assertEquals(PhoneRegisterInputActivity.class.getName(), end.getComponent().getClassName());
        assertTrue(end.getBooleanExtra(PhoneRegisterInputActivity.INTENT_ISEND_BOOLEAN, false));
    }

    @Test
    public void phoneInputChecksAgreementAndKnownNumber() throws Exception {
        PhoneRegisterInputActivity input = openRegister();
        ((EditText) input.findViewById(R.id.phone_register_number_input)).setText("1380000");
        input.findViewById(R.id.phone_register_title_btn_submit).performClick();
        assertEquals(input.getString(R.string.input_correct_phone), ShadowToast.getTextOfLatestToast());

        input.findViewById(R.id.phone_register_agreement_name).performClick();
        Intent page = shadowOf(input).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The agreement link opens the duty page in the app's web view.
        assertEquals("http://127.0.0.1/static/duty.html", page.getStringExtra("url"));

        String known = TestSupport.registerAndLogin(home, "secret1");
        facade.logout();
        ((EditText) input.findViewById(R.id.phone_register_number_input)).setText(known);
        // A number that already has an account is sent to quick login instead, with the confirming
        // tip text.
        input.findViewById(R.id.phone_register_title_btn_submit).performClick();
        waitUntil(() -> shadowOf(input).peekNextStartedActivity() != null);
        Intent quick = shadowOf(input).getNextStartedActivity();
        assertTrue(quick.getSerializableExtra("action_stragegy") instanceof QuickLoginStragey);
        assertEquals(input.getString(R.string.quick_login_confirm_tips),
                ((QuickLoginStragey) quick.getSerializableExtra("action_stragegy")).getTips());
    }

    @Test
    public void passwordAndNicknameRules() throws Exception {
        PhoneRegisterSetPasswdActivity setPasswd = throughTheCode(TestSupport.newPhone());
        EditText passwd = setPasswd.findViewById(R.id.phone_register_set_passwd_passwd_input);
        EditText nickname = setPasswd.findViewById(R.id.register_set_passwd_nickname_input);
        passwd.setText("ab c");
        // A typed space is removed at once, with a toast saying that spaces are not allowed.
        assertEquals("abc", passwd.getText().toString());
        assertEquals(setPasswd.getString(R.string.passwd_contain_space), ShadowToast.getTextOfLatestToast());
        passwd.setText("12345678901234567");
        // Typed text is cut at 16 characters.
        assertEquals("1234567890123456", passwd.getText().toString());
        // Pasted text is cut at 16, then stripped of spaces, with the cursor at its end.
        passwd.setText("");
        paste(passwd, "my secret password");
        // The 18 characters of "my secret password" are cut to "my secret passwo", and dropping
        // its two spaces leaves 14.
        assertEquals("mysecretpasswo", passwd.getText().toString());
        assertEquals(14, passwd.getSelectionStart());
        nickname.setText("一二三四五六七八九十一二三");
        // A thirteen-character nickname is cut to twelve.
        assertEquals(12, nickname.getText().length());

        // A blank nickname, an empty password and a five-character password each give their own
        // message, and every case keeps a valid value in the other field.
        String[][] cases = {{"   ", "123456", "personal_name_empty"}, {"名字", "", "passwd_please_input"},
                {"名字", "12345", "passwd_too_short"}};
        for (String[] c : cases) {
            nickname.setText(c[0]);
            passwd.setText(c[1]);
            setPasswd.findViewById(R.id.phone_register_set_passwd_title_btn_submit).performClick();
            // The third entry of a case is a string resource name, resolved to its id at run time.
            int id = setPasswd.getResources().getIdentifier(c[2], "string", setPasswd.getPackageName());
            assertEquals(setPasswd.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // No case gets as far as logging in.
        assertFalse(facade.isLogin());
    }

    private static void paste(EditText field, String text) {
        ClipboardManager clipboard = (ClipboardManager) field.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        // Runs the field's own paste action, so the paste handling applies rather than setText.
        field.onTextContextMenuItem(android.R.id.paste);
    }

    @Test
    public void anUploadedAvatarIsReusedWhenRegisteringAgain() throws Exception {
        PhoneRegisterSetPasswdActivity setPasswd = throughTheCode(TestSupport.newPhone());
        pickAvatar(setPasswd);
        ((EditText) setPasswd.findViewById(R.id.phone_register_set_passwd_passwd_input)).setText("secret1");
        ((EditText) setPasswd.findViewById(R.id.register_set_passwd_nickname_input)).setText("被封的");
        JSONObject config = TestSupport.readConfig();
        // Copies the config through its text so that the original stays unchanged for restoring.
        JSONObject blocked = new JSONObject(config.toString());
        // Blocks exactly the id this device reports, so the server refuses this registration.
        blocked.put("blockeddevices", new JSONArray().put(IdUtil.getDeviceUniqueId(setPasswd)));
        int before = uploads();
        TestSupport.writeConfig(blocked);
        try {
            setPasswd.findViewById(R.id.phone_register_set_passwd_title_btn_submit).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_msg) != null);
        } finally {
            // The config is restored in finally, so a failed wait does not leave the device
            // blocked for later tests.
            TestSupport.writeConfig(config);
        }
        assertEquals("您的设备已被封，无法使用闺蜜圈", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_msg)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The avatar was uploaded even though registration was refused.
        assertEquals(before + 1, uploads());
        assertFalse(facade.isLogin());

        setPasswd.findViewById(R.id.phone_register_set_passwd_title_btn_submit).performClick();
        waitUntil(() -> shadowOf(setPasswd).peekNextStartedActivity() != null);
        // Submitting again after the block is lifted uploads nothing new, so the earlier upload is
        // reused.
        assertEquals(before + 1, uploads());
        assertTrue(facade.isLogin());
        waitUntil(() -> MineInfoModel.getInstance(home).getIcon().contains("/uploads/avatar_"));
    }

    @Test
    public void birthDateRulesAndSkippingTheInfo() throws Exception {
        TestSupport.registerAndLogin(home, "secret1");
        PhoneRegisterInfoActivity info = Robolectric.buildActivity(PhoneRegisterInfoActivity.class).setup().get();
        EditText birth = info.findViewById(R.id.phone_register_info_edt_birth);
        birth.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow's date is refused with a toast and leaves the field empty.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(info.getString(R.string.info_birth_future_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("", birth.getText().toString());

        birth.performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are counted from zero, so 2 is March and the field shows 1990-03-05.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-03-05", birth.getText().toString());

        EditText words = info.findViewById(R.id.phone_register_info_edt_words);
        words.setText("一\n");
        // A typed newline is removed.
        assertEquals("一", words.getText().toString());
        words.setText("一二三四五六七八九十一二三四五六七八九十一");
        // Twenty-one characters are cut to twenty.
        assertEquals(20, words.getText().length());
        words.setText("");
        paste(words, "一二三四五六七八九十一二三四五六七八九\n十");
        // The paste is 21 characters; cutting at 20 keeps the first 19 and the newline, and
        // removing the newline leaves 19, with the cursor after them.
        assertEquals("一二三四五六七八九十一二三四五六七八九", words.getText().toString());
        assertEquals(19, words.getSelectionStart());

        // With both fields empty, submitting closes the flow without asking the server.
        PhoneRegisterInfoActivity empty = Robolectric.buildActivity(PhoneRegisterInfoActivity.class).setup().get();
        empty.findViewById(R.id.head_title_btn_submit).performClick();
        assertTrue(empty.isFinishing());
        // The success toast appears even though nothing was saved.
        assertEquals(empty.getString(R.string.register_succ), ShadowToast.getTextOfLatestToast());
    }
}
