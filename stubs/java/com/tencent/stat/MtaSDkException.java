// Stand-in for the stats SDK's start failure.
package com.tencent.stat;

public class MtaSDkException extends Exception {
    private static final long serialVersionUID = 1L;

    public MtaSDkException(String msg) {
        super(msg);
    }
}
