/*
 * Uploads one or more local Uris to Qiniu storage in sequence, reporting progress, per-file
 * success, failure and cancellation through UploadCallback. execute() first asks WebcClient for
 * upload tokens, naming each file by its list position plus lowercased extension. The reply is
 * matched back by those same names into qiniuFiles. uploadFiles sends the file at index, and the
 * shared callBack advances index on each success to chain the next file. index, isCancel and
 * qiniuFiles are instance state shared by the token step, the upload chain, retry and cancel.
 */
package com.obrabex.apps.xinyu.common.qiniu;

import android.content.Context;
import android.net.Uri;

import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.obrabex.lib.webc.WebcClient;
import com.obrabex.lib.webc.WebcObject;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;

public class FileUploader {
    private static final String TAG = "FileUploader";
    
    /**
     * Index reported to onFailed when the failure happens before any file is sent. Passing it to
     * retry repeats the whole token request.
     */
    public static final int INDEX_GET_TOKEN = -1;
//    上传类型
    public static final String SCOPE_AVATAR = "avatar";
    public static final String SCOPE_CHAT = "chat";
    public static final String SCOPE_ATTACHMENT = "attachment";
//    失败code
    public static final int CODE_GET_TOKEN_FAILED = 0;
    public static final int CODE_PARSE_TOKEN_FAILED = 1;
    public static final int CODE_UPLOAD_IMG_FAILED = 2;
    public static final int CODE_INDEX_OUT_OF_BOUNDS = 3;
    
    private Context context;
    private String scope;
    private ArrayList<Uri> uris;
    private UploadCallback uploadCallback;
    
    /**
     * Position in qiniuFiles of the file being sent. callBack reads it to label progress and
     * results.
     */
    private int index = 0;
    /**
     * Checked only before the first upload and after each success. A cancel never stops the file
     * in flight; it stops the chain before the next one.
     */
    private boolean isCancel = false;
    
    /**
     * Built in the same order as uris, so an index means the same file in both lists.
     */
    private ArrayList<QiniuSdk.QiniuFile> qiniuFiles = new ArrayList<QiniuSdk.QiniuFile>();
    
    /**
     * Wraps the single Uri in a one-element list so both constructors share one path.
     */
    public FileUploader(Context context, String scope, Uri uri, UploadCallback uploadCallback) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(uri);
        
        init(context, scope, uris, uploadCallback);
    }
    
    public FileUploader(Context context, String scope, ArrayList<Uri> uris, UploadCallback uploadCallback) {
        init(context, scope, uris, uploadCallback);
    }
    
    /**
     * The list is stored as given, and getTokenSuccess reads it again later. Changing it between
     * execute and the token reply changes the names that are looked up.
     */
    private void init(Context context, String scope, ArrayList<Uri> uris, UploadCallback uploadCallback) {
        this.context = context;
        this.scope = scope;
        this.uris = uris;
        this.uploadCallback = uploadCallback;
        isCancel = false;
    }
    
    /**
     * Returns right away; all later work runs in the token and upload callbacks.
     */
    public void execute() {
        getToken();
    }
    
    /**
     * 获取 token
     */
    private void getToken() {
        SwitchLogger.d(TAG, "FileUploader.getToken()");
        
        // For example, ".../photo.JPG" and ".../b.png" give ["0.jpg","1.png"]. The position prefix
        // keeps names distinct even when two files share a name.
        JSONArray jsonArray = new JSONArray();
        int len = uris.size();
        for (int i=0; i<len; ++i) {
            Uri uri = uris.get(i);
            //以序号 + 后缀作文件名
            jsonArray.put(i + getUriSuffix(uri));
        }
        String filename = jsonArray.toString();
        
        WebcObject.WebcStruct.WebcStructQiniuAvatarRequest request = new WebcObject.WebcStruct.WebcStructQiniuAvatarRequest();
        request.filename = new WebcObject.WebcString().set(filename);
        request.scope = new WebcObject.WebcString().set(scope);
        
        WebcClient.invokeQiniuAvatar(request, new WebcClient.QiniuAvatarCallback() {
            
            @Override
            public void onSuccess(WebcObject.WebcStruct.WebcStructQiniuAvatarResponse response) {
                // Maps each returned filename to its token data and skips objects of other types.
                // If a filename repeats, the later entry wins.
                HashMap<String, WebcObject.WebcStruct.WebcStructQiniuAvatarData> tokens = new HashMap<String, WebcObject.WebcStruct.WebcStructQiniuAvatarData>();
                List<WebcObject> data = response.data.getObjects();
                for (int i=0; i<data.size(); ++i) {
                    WebcObject object = data.get(i);
                    if (object instanceof WebcObject.WebcStruct.WebcStructQiniuAvatarData) {
                        tokens.put(((WebcObject.WebcStruct.WebcStructQiniuAvatarData) object).filename.get(), (WebcObject.WebcStruct.WebcStructQiniuAvatarData) object);
                    }
                }
                getTokenSuccess(tokens);
            }
            
            @Override
            public void onFailure(WebcClient.Error error) {
                SwitchLogger.d(TAG, "FileUploader.getTokenError()");
              // The format tip is shown in addition to the normal failure callback that follows.
              if(error.getCode() .intValue()== 123){
                  //123 - 不被允许的文件格式  (自行处理)
                  Tip.show(context, "文件格式错误，仅限jpg/png/gif/amr");
              }
              
                if (uploadCallback != null) {
                    uploadCallback.onFailed(INDEX_GET_TOKEN, CODE_GET_TOKEN_FAILED);
                }
            }
        });
    }
    
    /**
     * Each name is rebuilt exactly as getToken built it. A name absent from tokens makes
     * tokens.get return null, and the resulting exception is caught and reported as
     * CODE_PARSE_TOKEN_FAILED. The try also covers the call to uploadFiles, so anything thrown
     * synchronously there is reported the same way.
     */
    private void getTokenSuccess(Map<String, WebcObject.WebcStruct.WebcStructQiniuAvatarData> tokens) {
        SwitchLogger.d(TAG, "FileUploader.getTokenSuccess()");
        
        String fileName = "";
        try {
            // A token step that runs again starts the list afresh.
            qiniuFiles.clear();
            int len = uris.size();
            for (int i=0; i<len; ++i) {
                fileName = i + getUriSuffix(uris.get(i));
                String key = tokens.get(fileName).key.get();
                String uptoken = tokens.get(fileName).token.get();
                qiniuFiles.add(new QiniuSdk.QiniuFile(uris.get(i), uptoken, key));
            }
            // A repeated token step restarts the chain at the first file.
            index = 0;
            
            uploadFiles();
        } catch (Exception e) {
            e.printStackTrace();
            
            if (uploadCallback != null) {
                uploadCallback.onFailed(INDEX_GET_TOKEN, CODE_PARSE_TOKEN_FAILED);   
            }
            
            mtaReport("parse_token_failure", e.toString());
        }
    }
    
    private String getUriSuffix(Uri uri) {
        String[] strs = uri.toString().split("/");
        String suffix = "";
        
        if (strs != null && strs.length > 0) {
            suffix = strs[strs.length - 1];
        }
        
        strs = suffix.split("\\.");
        if (strs != null && strs.length > 0) {
            suffix = "." + strs[strs.length - 1];
            suffix = suffix.toLowerCase();
        } else {
            suffix = "";
        }
        
        return suffix;
    }
    
    private void uploadFiles() {
        // A cancel made while the tokens were still being fetched stops before the first file.
        if (isCancel) {
            if (uploadCallback != null) {
                uploadCallback.onCancel(index);
            }
            return;
        }
        SwitchLogger.d(TAG, "FileUploader.uploadFiles()   index = " + index);
        
        // Reached by retry with an index beyond the list, or when uris is empty, since qiniuFiles
        // is then empty too.
        if (index >= qiniuFiles.size()) {
            if (uploadCallback != null) {
                uploadCallback.onFailed(index, CODE_INDEX_OUT_OF_BOUNDS);
            }
            
            mtaReport("index_out_of_bounds", "index=" + index + ",size=" + qiniuFiles.size());
            return ;
        }
        
        if (uploadCallback != null) {
            // A 0-of-100 report marks the file as started before any real byte counts arrive.
            uploadCallback.onProgress(index, 0, 100);
        }
        
        QiniuSdk.putFile(context, qiniuFiles.get(index), callBack);
    }
    
    /**
     * Clears the cancel flag. INDEX_GET_TOKEN reruns the token step, which rebuilds qiniuFiles and
     * restarts at file 0. Any other value resumes at that file with the tokens already held.
     */
    public void retry(int index) {
        isCancel = false;
        if (index == INDEX_GET_TOKEN) {
            getToken();
        } else {
            this.index = index;
            uploadFiles();
        }
    }
    
    /**
     * Only sets the flag; it takes effect at the next check in uploadFiles or callBack.onSuccess.
     */
    public void cancel() {
        isCancel = true;
    }
    
    /**
     * Detail is written as "<versionName>;reason;detail" and sent to the error log.
     */
    private void mtaReport(String reason, String detail) {
        Properties properties = new Properties();
        properties.put("reason", reason);
        
        String version = ActivityUtil.getCurrentVersionName(context);
        String versionedDetail = version + ";" + reason + ";" + detail;
        properties.put("detail", versionedDetail);
        
        SwitchLogger.e(TAG, "文件上传失败：detail = " + versionedDetail);
    }
    
    //**************************************************************************************
//    上传回调
    CallBack callBack = new CallBack() {
        
        // Forwards the library's byte counts unchanged, tagged with the current file index.
        public void onProcess(long current, long total) {
            SwitchLogger.d(TAG, "onProcess()   index = " + index + " , current = " + current + " , total = " + total);
//          百分比回调
            if (uploadCallback != null) {
                uploadCallback.onProgress(index, current, total);
            }
        }
        
        // onSuccess fires before the cancel check, so a file that finished is reported even after
        // a cancel. There is no separate completion call: the success for the last index ends the
        // chain.
        public void onSuccess(UploadCallRet ret) {
            SwitchLogger.d(TAG, "上传成功!index =" + index + " ,ret: " + ret.toString());
//            成功回调
            if (uploadCallback != null) {
                uploadCallback.onSuccess(index, ret.getKey(), ret.getResponse());
            }
            
            if (isCancel) {
                if (uploadCallback != null) {
                    uploadCallback.onCancel(index);
                }
            } else {
                // Chains straight to putFile rather than uploadFiles, so later files get no
                // 0-of-100 report and no index bounds check.
                index ++;
                if (index < qiniuFiles.size()) {
                    QiniuSdk.putFile(context, qiniuFiles.get(index), callBack);
                }
            }
        }
        
        // index is left on the failed file, so passing it to retry resends that file and continues
        // from there.
        public void onFailure(CallRet ret) {
            SwitchLogger.e(TAG,"错误: " + ret.toString());
//            失败回调
            if (uploadCallback != null) {
                uploadCallback.onFailed(index, CODE_UPLOAD_IMG_FAILED);
            }
            
            mtaReport("upload_file_to_qiniu_failure", ret.toString());
        }
    };
    //**************************************************************************************
    
    
    
    public interface UploadCallback {
        /**
         * index is a position in the uri list, or INDEX_GET_TOKEN in onFailed; filename and url
         * receive the upload result's key and response.
         */
        void onProgress(int index, long current, long total);
        void onSuccess(int index, String filename, String url);
        void onFailed(int index, int code);
        void onCancel(int index);
    }
}
