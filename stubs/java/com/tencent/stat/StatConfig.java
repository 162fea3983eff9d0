// Stand-in for the stats SDK's settings: it only keeps them.
package com.tencent.stat;

public class StatConfig {
    private static boolean debugEnable;
    private static boolean autoExceptionCaught;
    private static boolean smartReporting = true;
    private static StatReportStrategy strategy = StatReportStrategy.APP_LAUNCH;
    private static String installChannel = "";

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setAutoExceptionCaught(boolean caught) {
        autoExceptionCaught = caught;
    }

    public static void setEnableSmartReporting(boolean enable) {
        smartReporting = enable;
    }

    public static void setStatSendStrategy(StatReportStrategy sendStrategy) {
        strategy = sendStrategy;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    static String getInstallChannel() {
        return installChannel;
    }
}
