// Stand-in for the upload SDK's result callback; its methods run on the main thread.
package com.qiniu.rs;

public abstract class CallBack {
    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);
}
