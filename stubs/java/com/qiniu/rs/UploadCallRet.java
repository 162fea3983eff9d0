// Stand-in for the upload SDK's successful upload result.
package com.qiniu.rs;

public class UploadCallRet extends CallRet {
    private final String key;

    public UploadCallRet(int statusCode, String response, String key) {
        super(statusCode, response);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
