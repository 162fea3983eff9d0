/*
 * Thin layer over the Qiniu IO API. putFile builds an Authorizer from the file's upload token and
 * hands the key and Uri to IO.putFile, leaving progress and result reporting to the given
 * CallBack. QiniuFile carries those three values, which putFile reads directly.
 */
package com.obrabex.apps.xinyu.common.qiniu;

import android.content.Context;
import android.net.Uri;

import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.obrabex.libs.common.util.SwitchLogger;

public class QiniuSdk {

    public static void putFile(Context context, QiniuFile qiniuFile, CallBack callBack){
    	Authorizer auth = new Authorizer();
    	auth.setUploadToken(qiniuFile.uptoken);
    	SwitchLogger.d("QiniuSdk","qiniuFile uri = " + qiniuFile.uri + ",key = " + qiniuFile.key);
		IO.putFile(context, auth, qiniuFile.key, qiniuFile.uri, null, callBack);
    }
    
    public static class QiniuFile {
    	String uptoken = "";
    	String key = "";
    	Uri uri = null;
    	
    	public QiniuFile(Uri uri,String uptoken,String key) {
    		this.uri = uri;
    		this.uptoken = uptoken;
    		this.key = key;
		}
    	
    	@Override
    	public String toString() {
    		return "QiniuFile[uri:" + uri + ",key:" + key + ",uptoken:" + uptoken + "]";
    	}
    }

}
