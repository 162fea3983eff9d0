// Stand-in for the upload SDK's authorizer: it carries the upload token.
package com.qiniu.auth;

public class Authorizer {
    private String uploadToken;

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getUploadToken() {
        return uploadToken;
    }
}
