/*
 * Fetches the latest config from WebcClient for this build's channel and version, caches it, and
 * hands it to callers. The config holds the upgrade range, the recommended app, and the ad
 * alliance and app wall switches. A caller gets the cached UpgradeData at once unless it forces a
 * refresh or nothing is cached yet. Otherwise its callback is queued, and the checking flag keeps
 * at most one request outstanding. When the reply arrives, every queued callback receives the
 * result or the error, and the queue is emptied.
 */
package com.obrabex.apps.xinyu.common.upgrade;

import android.content.Context;

import com.obrabex.apps.xinyu.common.PackageUtil;
import com.obrabex.lib.webc.WebcClient;
import com.obrabex.lib.webc.WebcClient.ConfigLatestCallback;
import com.obrabex.lib.webc.WebcObject.WebcString;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructConfigLatestRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructConfigLatestResponse;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructConfigLatestResponseApprecommend;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructConfigLatestResponseVersion;

import java.util.ArrayList;
import java.util.List;

public class UpgradeManager {

    public interface Callback {
        public void onUpgrade(UpgradeData upgradeData, boolean isAdAlliance, boolean isAppWall);
        public void onError(int code, String msg);
    }

    private static UpgradeManager _instance;

    /**
     * The context from the first call is kept. Contexts passed later are ignored until cleanUp()
     * drops the instance.
     */
    public static UpgradeManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new UpgradeManager(context);
        }
        return _instance;
    }
    
    public static void cleanUp() {
        _instance = null;
    }

    private Context context;
    /**
     * Both flags start true and change only on a successful response. They are passed to callers
     * alongside the data.
     */
    private boolean _isAdShow = true;
    private boolean _isAppWallShow = true;
    private UpgradeData _upgradeData;
    private List<Callback> _callbackList;
    
    /**
     * True while a request is outstanding. It is reset after the success or failure handler has
     * notified the queue.
     */
    private boolean checking = false;

    private UpgradeManager(Context context) {
        this.context = context;
        _callbackList = new ArrayList<UpgradeManager.Callback>();
    }

    public synchronized void checkUpgrade(Callback callback, boolean isForce) {
        // Example: the first non-forced call with no cache queues its callback and starts a
        // request. A second call before the reply is only queued. After success, a non-forced call
        // is answered synchronously from the cache on the caller's thread.
        if (!isForce && _upgradeData != null) {
            callback.onUpgrade(_upgradeData, _isAdShow, _isAppWallShow);
        } else {
            _callbackList.add(callback);
            checkUpgrade();
        }
    }

    private void checkUpgrade() {
        if (checking) {
        	return ;
        }
        checking = true;
        WebcStructConfigLatestRequest request = new WebcStructConfigLatestRequest();
        WebcString channel = new WebcString();
        WebcString ver = new WebcString();
        // Same fixed channel string that XgReceiver compares push messages against.
        channel.set("1001001");
        ver.set(PackageUtil.getVersionName(context));
        request.channel = channel;
        request.ver = ver;
        
        WebcClient.invokeConfigLatest(request, new ConfigLatestCallback(){

            @Override
            public void onSuccess(WebcStructConfigLatestResponse response) {
                checkSucc(response);
                checking = false;
            }

            @Override
            public void onFailure(WebcClient.Error error) {              
                checkError(error);
                checking = false;
            }
            
        });
    }

    /**
     * Each success replaces the cached object, so callers holding an older UpgradeData keep its
     * values. The upgrade part is always set. The recommendation is set only when the response
     * marks it as existing; otherwise it stays null.
     */
    private synchronized void checkSucc(WebcStructConfigLatestResponse response) {
        _upgradeData = new UpgradeData();
        
        WebcStructConfigLatestResponseVersion version = response.version;           
        _upgradeData.setUpgrade(version.lowest.get(), version.ver.get(), version.download.get(), version.vername.get(), version.updates.get());
        _isAdShow = response.adalliance.get();
        _isAppWallShow = response.appwall.get();
        
        WebcStructConfigLatestResponseApprecommend recommend = response.apprecommend;
        if (recommend.isexist.get()) {
            _upgradeData.setRecommend(recommend.link.get(), recommend.title.get(), recommend.content.get(), recommend.apkname.get());
        }
        
        // Null entries are skipped. The list is cleared after the loop, so each queued callback is
        // notified once.
        for (int i = 0; i < _callbackList.size(); ++i) {
            Callback callback = _callbackList.get(i);
            if (callback != null) {
                callback.onUpgrade(_upgradeData, _isAdShow, _isAppWallShow);
            }
        }
        
        _callbackList.clear();
    }

    /**
     * On failure the cached data is left as it was, and each queued callback gets the error code
     * and message.
     */
    private synchronized void checkError(WebcClient.Error error) {
        for (int i = 0; i < _callbackList.size(); ++i) {
            Callback callback = _callbackList.get(i);
            if (callback != null) {
                callback.onError(error.getCode(), error.getMsg());
            }
        }
        _callbackList.clear();
    }
}
