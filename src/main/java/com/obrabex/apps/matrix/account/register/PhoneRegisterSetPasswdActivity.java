/*
 * Final step of phone registration: it collects a nickname, a password and an optional avatar,
 * then passes them to AccountManager.register along with the phone number and verification code
 * from the launching intent. onCreate reads those extras before building the views, so the submit
 * handler can rely on _phone and _code. An ImageLoader takes or picks a photo and reports back
 * through onActivityResult. The photo is compressed, shown and saved to a fixed temp file, and
 * _isPhotoSelected records that this happened. On success the temp file is deleted, device info is
 * bound, and PhoneRegisterInfoActivity starts with the same extras while this screen finishes.
 */
package com.obrabex.apps.matrix.account.register;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.matrix.R;
import com.obrabex.apps.matrix.account.logic.AccountManager;
import com.obrabex.apps.matrix.account.logic.IAccountStragegy;
import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.apps.matrix.dialog.BottomListDialog;
import com.obrabex.apps.matrix.dialog.GmqAlertDialog;
import com.obrabex.apps.matrix.dialog.ProgressDialog;
import com.obrabex.libs.common.ui.FilterInputTextWatcher;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.imageLoader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoneRegisterSetPasswdActivity extends BaseActivity {
    /**
     * Intent extra keys; the info screen receives the same extras because toSetInfo copies the
     * whole launching intent's extras.
     */
    public static final String INTENT_FLAG_PHONENUM_STRING = "phone_num";
    public static final String INTENT_FLAG_CODE_INT = "code";
    private static final String LOG_TAG = PhoneRegisterSetPasswdActivity.class.getSimpleName();
    private String _phone = null;
    /**
     * Holds the verification code from the previous step, and a negative value means the screen
     * was opened without one.
     */
    private int _code = 0;
    private ImageLoader _imgLoader;
    private ImageView _photoImg;
    /**
     * Set true once a picked photo has been saved to the temp file, and reset to false on register
     * errors other than an avatar upload failure; it is sent to register with the icon path.
     */
    private boolean _isPhotoSelected = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_set_passwd);
        
        getPhoneAndCode();
        initView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results reach the ImageLoader only through this forwarding, so
        // without it the image listener set in initImgLoader never fires.
        _imgLoader.onActivityResult(requestCode, resultCode, data);
    }
    
    private void getPhoneAndCode() {
        Intent intent = getIntent();
        _phone = intent.getStringExtra(INTENT_FLAG_PHONENUM_STRING);
        // A missing extra yields -1, which the check below treats as invalid.
        _code = intent.getIntExtra(INTENT_FLAG_CODE_INT, -1);
        if(_code < 0) {
            SwitchLogger.e(LOG_TAG, "set password with code < 0");
            finish();
        }
    }
    
    private void initView() {
        initBackBtn();
        initPhotoImage();
        initPasswd();
        initNickName();
        initSubmit();
        initSoftInput();
    }
    
    private void initSoftInput(){
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.phone_register_set_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ActivityUtil.hideInputPanel(PhoneRegisterSetPasswdActivity.this);
            }
        });
    }
    
    private void initPhotoImage(){
        _photoImg = (ImageView)findViewById(R.id.phone_register_set_passwd_img_icon);
        initImgLoader();
        _photoImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });
    }
    /**
     * Two watchers guard the password field: one caps its length at PASSWD_MAX_LEN with a tip, and
     * the other filters spaces.
     */
    private void initPasswd(){
        EditText passwd = (EditText)findViewById(R.id.phone_register_set_passwd_passwd_input);
        passwd.addTextChangedListener(new MaxInputTextWatcher(passwd, AccountManager.PASSWD_MAX_LEN, new MaxInputTextWatcher.Callback() {
            
            @Override
            public void onTextChanged(String currentStr, int maxLen) {
            }
            
            @Override
            public void onMaxInputReached(int maxLen) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, "密码不能超过" + maxLen + "个字符");
            }
        }));
        // A single space is passed as the text to filter, and onFiltered logs what was removed and
        // shows the no-spaces tip.
        passwd.addTextChangedListener(new FilterInputTextWatcher(passwd, " ", new FilterInputTextWatcher.Callback() {
            
            @Override
            public void onFiltered(String filteredStr) {
                SwitchLogger.d(LOG_TAG, "filteredStr=[" + filteredStr + "]");
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.passwd_contain_space);
            }
        }));
    }
    
    private void initNickName() {
        final EditText nameText = (EditText) findViewById(R.id.register_set_passwd_nickname_input);
        nameText.addTextChangedListener(new MaxInputTextWatcher(nameText, AccountManager.NAME_MAX_LEN, new MaxInputTextWatcher.Callback() {
            
            @Override
            public void onTextChanged(String currentStr, int maxLen) {
            }
            
            @Override
            public void onMaxInputReached(int maxLen) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, "你只能输入" + maxLen + "个字");
            }
        }));
    }
    
    /**
     * The input panel is hidden first so the confirm dialog is not covered; only OK closes the
     * screen, while cancel leaves the user here.
     */
    private void tryToQuit() {
        ActivityUtil.hideInputPanel(this);
        String tip = getString(R.string.phone_register_set_passwd_give_up_confirm);
        String okText = getString(R.string.ok);
        String cancelText = getString(R.string.cancel);
        new GmqAlertDialog(this, tip, okText, cancelText, new GmqAlertDialog.Callback() {
            
            @Override
            public void onCancel() { }
            
            @Override
            public boolean onOk() {
                finish();
                return true;
            }
        }).show();
    }
    
    private void initBackBtn() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.phone_register_set_passwd_title_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToQuit();
            }
        });
    }
    
    private void initSubmit() {
        ImageButton registerSubmit = (ImageButton) findViewById(R.id.phone_register_set_passwd_title_btn_submit);
        registerSubmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
    
    /**
     * Checks run in a fixed order (nickname, blank password, short password), and the first
     * failure shows its tip and returns before any dialog or network call.
     */
    private void submit(){
        ActivityUtil.hideInputPanel(this);
        String passwd = getInput(R.id.phone_register_set_passwd_passwd_input);
        String nickName = getInput(R.id.register_set_passwd_nickname_input);
        // A null nickname becomes empty and surrounding spaces are trimmed, so a name of only
        // spaces is rejected below.
        nickName = (nickName == null ? "" : nickName.trim());
        
        if (nickName.length() <= 0) {
            Tip.show(this, R.string.personal_name_empty);
            return;
        }
        
        if (null == passwd) {
            passwd = "";
        }
        
        // An all-space password is rejected here, but the untrimmed password is what gets
        // length-checked and sent.
        if (passwd.trim().length() <= 0) {
            Tip.show(this, R.string.passwd_please_input);
            return;
        }
        
        // The length counts every character of the untrimmed string, so the minimum applies to
        // exactly what is registered.
        if (passwd.length() < AccountManager.PASSWD_MIN_LEN) {
            Tip.show(this, R.string.passwd_too_short);
            return;
        }
        
        final ProgressDialog dialog = createUploadDialog();
        dialog.show();
        
        // The temp icon path is passed whether or not a photo was chosen; _isPhotoSelected goes
        // alongside it.
        AccountManager.getInstance().register(_phone, _code, nickName, passwd, getTmpIconFilePath(), 
                IdUtil.getDeviceUniqueId(PhoneRegisterSetPasswdActivity.this),_isPhotoSelected, new IAccountStragegy.ProgressCallback() {
            @Override
            public void onPregress(long current, long all) {
                // The multiplication happens in long before the cast, for example 512 of 1024
                // bytes gives 50.
                int persent = (int) (current * 100 / all);
                // Upload progress is capped at 99, so 1024 of 1024 still shows 99 and only onSucc
                // shows 100.
                persent = persent >= 99 ? 99 : persent;
                dialog.updateProgress(persent);
            }
            
            @Override
            public void onError(int ret, String msg) {
                dialog.dismiss();
                // An avatar upload failure keeps _isPhotoSelected unchanged, while every other
                // error clears it.
                if (ret == AccountManager.RET_UPLOAD_AVATER_FIAL) { // 上传照片失败
                    Tip.show(PhoneRegisterSetPasswdActivity.this, "上传照片失败");
                }
                else {
                    _isPhotoSelected = false;
                    // Return code 79 gets a modal alert with no callback instead of a short tip;
                    // any other code shows the server message.
                    if (ret == 79) {
                        new GmqAlertDialog(PhoneRegisterSetPasswdActivity.this, "您的设备已被封，无法使用闺蜜圈", getString(R.string.ok), getString(R.string.cancel), null)
                            .show();
                    } else {
                        Tip.show(PhoneRegisterSetPasswdActivity.this, msg);
                    }
                }
            }
            
            @Override
            public void onSucc() {
                dialog.updateProgress(100);
                dialog.dismiss();
                // The temp avatar is deleted only after a successful register, then device info is
                // bound before moving to the info screen.
                delectImpIconFile();
                AccountManager.getInstance().bindDeviceInfo(PhoneRegisterSetPasswdActivity.this);
                toSetInfo();
            }
        });
    }
    
    private String getInput(final int id) {
        EditText et = (EditText) this.findViewById(id);
        String input = et.getText().toString();
        return input;
    }
    
    /**
     * The dialog starts at 0 with the in-progress text before the number and "%" after it.
     */
    private ProgressDialog createUploadDialog() {
        ProgressDialog uploadDialog = new ProgressDialog(this);
        String head = getString(R.string.personal_info_save_in_progress);
        String tail = "%";
        uploadDialog.updateProgress(0, head, tail);
        return uploadDialog;
    }
    
    private void delectImpIconFile() {
        File file = new File(getTmpIconFilePath());
        if(file.exists()) {
            file.delete();
        }
    }
    
    /**
     * A fixed file name in the app's internal files dir means each new photo overwrites the last
     * one; the dir is created only if missing.
     */
    private String getTmpIconFilePath(){
        File dir = this.getFilesDir();
        if(!dir.exists()) {
            dir.mkdir();
        }
        return dir.getAbsolutePath() + "/tmp_mine_icon.jpg";
    }
    
    
    /**
     * Button order fixes the indexes handled below: 0 is camera and 1 is gallery, and any other
     * index is ignored.
     */
    private void showPhotoDialog() {
        List<String> btnTextList = new ArrayList<String>();

        Resources res = getResources();
        btnTextList.add(res.getString(R.string.dialog_menu_camera));
        btnTextList.add(res.getString(R.string.dialog_menu_pic));
        
        BottomListDialog dialog = new BottomListDialog(this, btnTextList, new BottomListDialog.Callback() {
            
            @Override
            public void onCancel() {
                SwitchLogger.d(LOG_TAG, "bottom btn, cancel");
            }
            
            @Override
            public void onClick(int index) {
                switch (index) {
                case 0:
                    _imgLoader.takeAndCutPhotoFromCamera(true);
                    break;
                case 1:
                    _imgLoader.chooseAndCutPhotoFromLocal(true);
                    break;
                }
            }
        });
        dialog.show();
    }
    
    
    private void initImgLoader() {
        _imgLoader = new ImageLoader(this);
        // On success the picked file is decoded, passed to compressBitmapByResolution with 200 by
        // 200, shown in the avatar view and saved to the temp path before the flag is set.
        _imgLoader.setListener(new ImageLoader.ImageLoadListener() {
            
            @Override
            public void onSuccess(File file) {
                String tmpIconFilePath = getTmpIconFilePath();
                Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
                Bitmap compressedBitmap = BitmapUtil.compressBitmapByResolution(bitmap, 200, 200);
                _photoImg.setImageBitmap(compressedBitmap);
                BitmapUtil.saveBitmapToFile(compressedBitmap, tmpIconFilePath);
                _isPhotoSelected = true;
                SwitchLogger.d(LOG_TAG, "save icon file to " + tmpIconFilePath);
            }
            
            @Override
            public void onFailed(String msg) {
                Tip.show(PhoneRegisterSetPasswdActivity.this, R.string.change_icon_fail);
            }
        });
   }

    private void toSetInfo(){
        Intent intent = new Intent(this, PhoneRegisterInfoActivity.class);
        // Copying all extras carries the phone number and code on to the next screen.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishing takes this screen off the back stack, so back from the info screen does not
        // return here.
        finish();        
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The back key goes through the confirm dialog; super is skipped so the default back
        // handling does not close the screen before the user confirms.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            tryToQuit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
