// Stand-in for the push SDK's text (pass-through) message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String content;

    XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
