// Stand-in for the ad SDK's app wall (no ad service can be had here): showing it is written to the
// log under the tag "GdtAppwall".
package com.qq.e.appwall;

import android.app.Activity;
import android.util.Log;

public class GdtAppwall {
    private final String posId;

    public GdtAppwall(Activity activity, String appId, String posId, boolean isDebug) {
        this.posId = posId;
    }

    public void doShowAppWall() {
        Log.i("GdtAppwall", "show app wall " + posId);
    }
}
