// Stand-in for the upload SDK's call result.
package com.qiniu.rs;

public class CallRet {
    private final int statusCode;
    private final String response;

    public CallRet(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "CallRet[status:" + statusCode + ",response:" + response + "]";
    }
}
