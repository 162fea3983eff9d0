// Stand-in for the ad SDK's banner view (no ad service can be had here): a plain labelled bar that
// "fetches" by telling its listener that an ad was received and shown.
package com.qq.e.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;

    public AdView(Activity activity, AdSize size, String appId, String posId) {
        super(activity);
        setText("AD " + posId);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xff3f51b5);
        setHeight((int) (size.getHeight() * activity.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void fetchAd(AdRequest request) {
        Log.i("AdView", "fetch ad refresh " + request.getRefresh() + "s close button " + request.isShowCloseBtn());
        if (adListener != null) {
            adListener.onAdReceiv();
            adListener.onAdExposure();
        }
    }
}
