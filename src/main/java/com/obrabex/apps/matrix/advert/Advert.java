/*
 * Static helpers around the ad SDK. getBannerAdView builds a banner view, starts its ad request
 * and returns it for the caller to place in a layout. showAppwall builds and shows an app wall in
 * one call.
 */
package com.obrabex.apps.matrix.advert;

import android.app.Activity;

import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.qq.e.appwall.GdtAppwall;

public class Advert {
    public static AdView getBannerAdView(Activity activity, String appId, String posId){
        AdView adv = new AdView(activity, AdSize.BANNER, appId, posId);  
        AdRequest adr = new AdRequest();  
        // The request asks the SDK to refresh the banner and to show a close button on it.
        adr.setRefresh(30);  
        adr.setShowCloseBtn(true);  
        adv.setAdListener(new AdListenerImpl());  
        // The fetch starts before the view is attached anywhere; the caller still has to add the
        // returned view to its layout.
        adv.fetchAd(adr);  
        return adv;
    }
    
    public static void showAppwall(Activity activity, String appId, String posId, boolean isDebug){
        GdtAppwall appwall = new GdtAppwall(activity,appId,posId,isDebug);  
          
        appwall.doShowAppWall();
    }
    
    /**
     * Receives the banner's ad events and ignores all of them, so the SDK's default handling is
     * all that happens.
     */
    private static class AdListenerImpl implements AdListener {  
        @Override  
        public void onAdClicked() {

        }  
  
        @Override  
        public void onAdExposure() {

        }  
  
        @Override  
        public void onAdReceiv() {

        }  
  
        @Override  
        public void onBannerClosed() {

        }  
  
        @Override  
        public void onNoAd() {

        }  
  
    }
    
}
