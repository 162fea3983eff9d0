/*
 * A single shared entry point that the AccountManager login and register screens drive for phone
 * accounts. Each operation fills a Webc request struct, calls WebcClient asynchronously, and turns
 * the result into the caller's callback, with error codes translated by getMsg. On a successful
 * register, login or quickLogin, the new tokens are stored in AccountModel and the profile is
 * synced through MineInfoModel. An analytics event is then reported, and the per-call callback
 * runs before the app-wide AccountCallback. Registration may first upload an avatar, and the
 * uploaded path is kept between attempts.
 */
package com.obrabex.apps.xinyu.common.account;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.obrabex.apps.matrix.account.logic.AccountManager;
import com.obrabex.apps.matrix.account.logic.IAccountStragegy;
import com.obrabex.apps.matrix.webview.WebViewActivity;
import com.obrabex.apps.xinyu.common.XinyuMtaReporter;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.apps.xinyu.common.qiniu.FileUploader;
import com.obrabex.lib.webc.WebcClient;
import com.obrabex.lib.webc.WebcClient.AccountPhoneCallback;
import com.obrabex.lib.webc.WebcClient.CaptchaLoginQuickCallback;
import com.obrabex.lib.webc.WebcClient.CaptchaRegisterPhoneCallback;
import com.obrabex.lib.webc.WebcClient.CaptchaValidatePhoneCallback;
import com.obrabex.lib.webc.WebcClient.Error;
import com.obrabex.lib.webc.WebcClient.LoginPhoneCallback;
import com.obrabex.lib.webc.WebcClient.LoginQuickCallback;
import com.obrabex.lib.webc.WebcClient.UserDevicebindCallback;
import com.obrabex.lib.webc.WebcClient.UserSaveinfoCallback;
import com.obrabex.lib.webc.WebcObject.WebcInteger;
import com.obrabex.lib.webc.WebcObject.WebcNull;
import com.obrabex.lib.webc.WebcObject.WebcString;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructAccountPhoneRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructAccountPhoneResponse;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCaptchaLoginQuickRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCaptchaLoginQuickResponse;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCaptchaRegisterPhoneRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCaptchaRegisterPhoneResponse;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCaptchaValidatePhoneRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructLoginPhoneRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructLoginPhoneResponse;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructLoginQuickRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructLoginQuickResponse;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructUserDevicebindRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructUserSaveinfoRequest;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

public class AccountSystemFacade implements IAccountStragegy {
    private static final String LOG_TAG = AccountSystemFacade.class.getSimpleName();
    private Context _context;
    private AccountModel _accountModel;
    /**
     * The only app-wide listener. setAccountCallback replaces any earlier one, and while it is
     * null, successful logins and registrations notify no one here.
     */
    private AccountCallback _accountCallback;
    private static AccountSystemFacade _instance;
    /**
     * Remote key of the last avatar that uploaded successfully. It lives across register attempts
     * so that a retry with an unchanged picture skips a second upload.
     */
    private String _uploadedremotePath;

    public interface AccountCallback {
	void onLogin(String uid, String auth, String pauth);

	void onRegister(String uid, String auth, String pauth);
    }

    /**
     * Only the first call creates the instance. The context passed on later calls is ignored, so
     * the first caller's context is the one held for the life of the process.
     */
    public static synchronized AccountSystemFacade getInstance(Context context) {
	if (_instance == null) {
	    _instance = new AccountSystemFacade(context);
	}
	return _instance;
    }

    private AccountSystemFacade(Context context) {
	_context = context;
	_accountModel = new AccountModel(_context);
    }

    /**
     * Reads the persisted tokens, so the answer survives app restarts until logout clears them.
     */
    public boolean isLogin() {
	return _accountModel.checkEntity();
    }

    public void setAccountCallback(AccountCallback accountCallback) {
	_accountCallback = accountCallback;
    }

    /**
     * The facade must be registered with AccountManager before the jump, so that the login
     * screen's requests come back to this class's methods.
     */
    public void jumpLogin(Activity activity) {
	AccountManager.getInstance().init(_instance);
	AccountManager.getInstance().jumpLogin(activity);
    }

    /**
     * MineInfoModel is initialised with the current tokens before its data is cleared. Clearing
     * the account tokens must come last, because afterwards the getters return empty strings.
     */
    public void logout() {
	MineInfoModel.getInstance(_context).init(this.getAuth(), this.getPauth(), this.getUid());
	MineInfoModel.getInstance(_context).clear();

	_accountModel.clear();
    }

    /**
     * Same registration with AccountManager as jumpLogin, then opens the register screen.
     */
    public void jumpRegister(Activity activity) {
	AccountManager.getInstance().init(_instance);
	AccountManager.getInstance().jumpRegister(activity);
    }

    public String getAuth() {
	return _accountModel.getAuth();
    }

    public String getPauth() {
        return _accountModel.getPauth();
    }

    public String getUid() {
        return _accountModel.getUid();
    }

    /**
     * Sends the phone number through the captcha-register call. On success the server's
     * isphoneexist flag is handed to the callback so the screen can react to an already-known
     * number.
     */
    @Override
    public void
            registerVerifyNum(String phoneNum, final IAccountStragegy.ValidateCallback callback) {
        SwitchLogger.d(LOG_TAG, "registerVerifyNum");
        WebcStructCaptchaRegisterPhoneRequest req = new WebcStructCaptchaRegisterPhoneRequest();
        req.phone = new WebcString().set(phoneNum);

        WebcClient.invokeCaptchaRegisterPhone(req, new CaptchaRegisterPhoneCallback() {

            @Override
            public void onSuccess(WebcStructCaptchaRegisterPhoneResponse rsp) {
                if (callback != null) {
                    callback.onSucc(rsp.isphoneexist.get());
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.onError(error.getCode(), getMsg(error));
                }
            }

        });

    }

    /**
     * Only checks the code against the phone number. No tokens are returned or stored, and the
     * account is created later by register.
     */
    @Override
    public void registerVerifyComfirm(String phoneNum, int verifyNum, final IAccountStragegy.Callback callback) {
        SwitchLogger.d(LOG_TAG, "registerVerifyComfirm");
        WebcStructCaptchaValidatePhoneRequest req = new WebcStructCaptchaValidatePhoneRequest();
        req.code = new WebcInteger().set(verifyNum);
        req.phone = new WebcString().set(phoneNum);

        WebcClient.invokeCaptchaValidatePhone(req, new CaptchaValidatePhoneCallback() {
            @Override
            public void onSuccess(WebcNull rsp) {
                if (callback != null) {
                    callback.onSucc();
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.onError(error.getCode(), getMsg(error));
                }
            }
        });
    }

    /**
     * Decides whether to upload an avatar before registering. For example, a first attempt with an
     * existing icon file uploads it and caches the key, but then the submit fails on a wrong code.
     * A retry with isPicChange false skips straight to submitRegister with the cached key. With
     * isPicChange true the cache is dropped, and if the new iconPath is empty or the file is
     * absent, registration goes ahead with no avatar.
     */
    @Override
    public void register(final String phoneNum, final int verifyNum, final String name, final String password,
            String iconPath, final String deviceId, final boolean isPicChange, final ProgressCallback callback) {
        SwitchLogger.d(LOG_TAG, "register");
        // Reuse the already uploaded avatar unless the picture has changed
        if (isPicChange || _uploadedremotePath == null || _uploadedremotePath.length() <= 0) {
            // Cleared before the upload starts, so a failed upload leaves nothing cached and the
            // next attempt uploads again.
            _uploadedremotePath = null;
            if (iconPath != null && iconPath.length() > 0 && new File(iconPath).exists()) {
                uploadPic(iconPath, new UploadCallback() {
                    @Override
                    public void onSucc(String remotePath) {
                        // Cached before submitting, so that if the register call fails, a retry
                        // with the same picture reuses this key.
                        _uploadedremotePath = remotePath;
                        submitRegister(phoneNum, verifyNum, name, password, remotePath, deviceId, callback);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (callback != null) {
                            // Upload failures are reported as RET_UPLOAD_AVATER_FIAL with the empty
                            // message from uploadPic, not the uploader's own code.
                            callback.onError(AccountManager.RET_UPLOAD_AVATER_FIAL, msg);
                        }
                    }

                    @Override
                    public void onProgress(long current, long all) {
                        SwitchLogger.d(LOG_TAG, "upload current :" + current + ",all:" + all);
                        if (callback != null) {
                            callback.onPregress(current, all);
                        }
                    }
                });
            } else {
                submitRegister(phoneNum, verifyNum, name, password, _uploadedremotePath, deviceId, callback);
            }
        } else {
            submitRegister(phoneNum, verifyNum, name, password, _uploadedremotePath, deviceId, callback);
        }
    }

    /**
     * Creates the account with the already-uploaded avatar key. The avatar field is set only for a
     * non-empty key and otherwise stays unset in the request.
     */
    public void submitRegister(String phoneNum, int verifyNum, String name, String password, String remoteIconPath,
            String deviceId, final ProgressCallback callback) {
        SwitchLogger.d(LOG_TAG, "submitRegister");
        WebcStructAccountPhoneRequest req = new WebcStructAccountPhoneRequest();
        req.code = new WebcInteger().set(verifyNum);
        req.deviceid = new WebcString().set(deviceId);
        req.nickname = new WebcString().set(name);
        req.password = new WebcString().set(password);
        req.phone = new WebcString().set(phoneNum);
        if (remoteIconPath != null && remoteIconPath.length() > 0) {
            req.avatar = new WebcString().set(remoteIconPath);
        }

        WebcClient.invokeAccountPhone(req, new AccountPhoneCallback() {
            @Override
            public void onSuccess(WebcStructAccountPhoneResponse rsp) {
                // Tokens are persisted before any callback runs, so callback code already sees
                // isLogin true and the new getter values.
                _accountModel.setData(rsp.auth.get(), rsp.pauth.get(), rsp.userid.get());
                // Must follow setData, because syncUserInfo reads the tokens back from the model.
                syncUserInfo();
                XinyuMtaReporter.report(_context, XinyuMtaReporter.XINYU_REGISTER_SUCC);
                if (callback != null) {
                    callback.onSucc();
                }

                if (_accountCallback != null) {
                    // The uid and tokens passed here are read back from the model that setData
                    // just filled.
                    _accountCallback.onRegister(getUid(), getAuth(), getPauth());
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.onError(error.getCode(), getMsg(error));
                }
            }
        });
    }

    /**
     * Password login. The success path matches submitRegister, except that it reports a login
     * event and calls onLogin rather than onRegister.
     */
    @Override
    public void login(String phoneNum, String password, String deviceId, final Callback callback) {
        SwitchLogger.d(LOG_TAG, "login");
        WebcStructLoginPhoneRequest req = new WebcStructLoginPhoneRequest();
        req.deviceid = new WebcString().set(deviceId);
        req.phone = new WebcString().set(phoneNum);
        req.password = new WebcString().set(password);

        WebcClient.invokeLoginPhone(req, new LoginPhoneCallback() {
            @Override
            public void onSuccess(WebcStructLoginPhoneResponse rsp) {
                _accountModel.setData(rsp.auth.get(), rsp.pauth.get(), rsp.userid.get());
                syncUserInfo();
                XinyuMtaReporter.report(_context, XinyuMtaReporter.XINYU_LOGIN_SUCC);
                if (callback != null) {
                    callback.onSucc();
                }

                if (_accountCallback != null) {
                    _accountCallback.onLogin(getUid(), getAuth(), getPauth());
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.onError(error.getCode(), getMsg(error));
                }
            }
        });
    }

    /**
     * Counterpart of registerVerifyNum for code-based login. It passes the server's isphoneexist
     * flag to the callback.
     */
    @Override
    public void quickLoginVerifyNum(String phoneNum, final ValidateCallback callback) {
        SwitchLogger.d(LOG_TAG, "quickLoginVerifyNum");
        WebcStructCaptchaLoginQuickRequest req = new WebcStructCaptchaLoginQuickRequest();
        req.phone = new WebcString().set(phoneNum);

        WebcClient.invokeCaptchaLoginQuick(req, new CaptchaLoginQuickCallback() {
            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.onError(error.getCode(), getMsg(error));
                }
            }

            @Override
            public void onSuccess(WebcStructCaptchaLoginQuickResponse rsp) {
                if (callback != null) {
                    callback.onSucc(rsp.isphoneexist.get());
                }
            }
        });
    }

    /**
     * Logs in with the phone number and a verification code instead of a password, and sends no
     * device id. On success it stores tokens and notifies callers the same way as login.
     */
    @Override
    public void quickLogin(String phoneNum, int verifyNum, final Callback callback) {
        SwitchLogger.d(LOG_TAG, "quickLogin");
        WebcStructLoginQuickRequest req = new WebcStructLoginQuickRequest();
        req.code = new WebcInteger().set(verifyNum);
        req.phone = new WebcString().set(phoneNum);

        WebcClient.invokeLoginQuick(req, new LoginQuickCallback() {
            @Override
            public void onSuccess(WebcStructLoginQuickResponse rsp) {
                _accountModel.setData(rsp.auth.get(), rsp.pauth.get(), rsp.userid.get());
                syncUserInfo();
                XinyuMtaReporter.report(_context, XinyuMtaReporter.XINYU_LOGIN_SUCC);
                if (callback != null) {
                    callback.onSucc();
                }

                if (_accountCallback != null) {
                    _accountCallback.onLogin(getUid(), getAuth(), getPauth());
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.onError(error.getCode(), getMsg(error));
                }
            }
        });
    }

    /**
     * Authenticates with the stored auth and pauth. On success it only reports back and changes no
     * local state.
     */
    @Override
    public void setInfo(String birth, String words, final Callback callback) {
        SwitchLogger.d(LOG_TAG, "setInfo");
        WebcStructUserSaveinfoRequest req = new WebcStructUserSaveinfoRequest();
        req.auth = new WebcString().set(getAuth());
        req.pauth = new WebcString().set(getPauth());
        req.about = new WebcString().set(words);
        req.birth = new WebcString().set(birth);

        WebcClient.invokeUserSaveinfo(req, new UserSaveinfoCallback() {
            @Override
            public void onSuccess(WebcNull rsp) {
                if (callback != null) {
                    callback.onSucc();
                }
            }

            @Override
            public void onFailure(Error error) {
                if (callback != null) {
                    callback.onError(error.getCode(), getMsg(error));
                }
            }
        });
    }

    /**
     * Passes a null callback to synFromNetWork, so the outcome of the profile sync is not reported
     * to anyone here.
     */
    private void syncUserInfo() {
	MineInfoModel.getInstance(_context).init(
        this.getAuth(), this.getPauth(), this.getUid());
	MineInfoModel.getInstance(_context).synFromNetWork(null);
    }
    
    /**
     * Collects the device id, model, OS release and screen size and sends them with the stored
     * tokens. The screen is sent as width, "x", height, so 1080 by 1920 becomes "1080x1920". Both
     * result handlers are empty, so success and failure look the same to the caller.
     */
    @Override
    public void bindDeviceInfo(Activity activity) {
        String deviceId = IdUtil.getDeviceUniqueId(activity);
        String systemVersion = android.os.Build.VERSION.RELEASE;
        String deviceModel = android.os.Build.MODEL;    
        int width = DeviceInfo.getScreenWidth(activity);
        int height = DeviceInfo.getScreenHeight(activity);
        SwitchLogger.d(LOG_TAG, " bind client device information deviceId："+ deviceId 
        		+ "，deviceModel："+deviceModel+"，systemVersion："+systemVersion+"，width * height："+width+" * "+height);
        WebcStructUserDevicebindRequest req = new WebcStructUserDevicebindRequest();
        req.auth = new WebcString().set(getAuth());
        req.deviceid = new WebcString().set(deviceId);
        req.model = new WebcString().set(deviceModel);
        req.pauth = new WebcString().set(getPauth());
        req.screen = new WebcString().set(width+"x"+height);
        req.system = new WebcString().set(systemVersion);
        
        WebcClient.invokeUserDevicebind(req, new UserDevicebindCallback() {
			
			@Override
			public void onSuccess(WebcNull obj) {
				
			}
			
			@Override
			public void onFailure(Error error) {
				
			}
		});
    }

    
    /**
     * Narrows FileUploader's callback to the three events register needs, dropping the file index.
     */
    private interface UploadCallback {
        void onSucc(String remotePath);

        void onFail(int code, String msg);
        
        void onProgress(long current, long all);
    }
    
    /**
     * Treats the local path as a Uri for FileUploader in the avatar scope. The returned key
     * becomes the remote path, and a failure forwards the uploader's code with an empty message.
     */
    private void uploadPic(String localPath,final UploadCallback callback) {
        Uri uri = Uri.parse(localPath);
        new FileUploader(_context, FileUploader.SCOPE_AVATAR, uri, new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int index, String key, String response) {
                callback.onSucc(key);
            }       
            
            @Override
            public void onProgress(int index, long current, long total) {
                callback.onProgress(current, total);
            }
            
            @Override
            public void onFailed(int index, int code) {
                callback.onFail(code, "");
            }
            
            @Override
            public void onCancel(int index) {
                
            }
        }).execute();
    }

    
    /**
     * Starts from the server's message. For each listed code it substitutes a fixed Chinese text,
     * and codes 31 and 41 map to the same text. For example, code 25 always yields its fixed text
     * whatever the server sent. An unlisted code with a null or empty message falls through to the
     * generic text below.
     */
    private String getMsg(Error error) {
	String msg = error.getMsg();
	switch (error.getCode()) {
	case 1:
	    msg = "请求参数错误 ";
	    break;
	case 2:
	    msg = "系统忙";
	    break;
	case 3:
	    msg = "系统升级中 ";
	    break;
	case 11:
	    msg = "用户未登录 ";
	    break;
	case 21:
	    msg = "密码不正确";
	    break;
	case 22:
	    msg = "手机号已注册";
	    break;
	case 23:
	    msg = "获取手机注册验证码频率太快";
	    break;
	case 24:
	    msg = "你的验证码已过期";
	    break;
	case 25:
	    msg = "验证码不正确";
	    break;
	case 26:
	    msg = "该手机号未注册";
	    break;
	case 27:
	    msg = "图片格式不对";
	    break;
	case 28:
	    msg = "验证码输入错误3次，请重新获取验证码";
	    break;
	case 31:
	    msg = "你已经被系统拉黑，不能再登录";
	    break;
	case 32:
	    msg = "你的呢称包含敏感词汇，请重新输入";
	    break;
	case 33:
	    msg = "你的签名包含敏感词汇，请重新输入 ";
	    break;
	case 41:
	    msg = "你已经被系统拉黑，不能再登录";
	    break;
	}
	if (msg == null || msg.length() <= 0) {
	    msg = "出错了。。。";
	}
	return msg;
    }

    /**
     * Builds a plain http URL on ServerCfg.HOST and opens it in WebViewActivity with a fixed
     * title.
     */
    @Override
    public void showAgreeProtocal(Activity activity) {
	String url = "http://" + ServerCfg.HOST + "/static/duty.html";
	WebViewActivity.start(activity, url, "闺蜜圈");
    }

}
