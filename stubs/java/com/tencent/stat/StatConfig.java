// Stand-in for the stats SDK's settings: only the install channel matters to the stand-in (it is
// logged on start); the reporting settings have nothing to act on here.
package com.tencent.stat;

public class StatConfig {
    private static String installChannel = "";

    public static void setDebugEnable(boolean enable) {
    }

    public static void setAutoExceptionCaught(boolean caught) {
    }

    public static void setEnableSmartReporting(boolean enable) {
    }

    public static void setStatSendStrategy(StatReportStrategy sendStrategy) {
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    static String getInstallChannel() {
        return installChannel;
    }
}
