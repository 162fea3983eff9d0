// Stand-in for the ad SDK's banner request.
package com.qq.e.ads;

public class AdRequest {
    private int refresh;
    private boolean showCloseBtn;

    /**
     * Stored only here, whereas the SDK refreshes the banner at this interval.
     */
    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void setShowCloseBtn(boolean show) {
        showCloseBtn = show;
    }

    int getRefresh() {
        return refresh;
    }

    boolean isShowCloseBtn() {
        return showCloseBtn;
    }
}
