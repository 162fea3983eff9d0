/*
 * Shows the welcome layout and sets up the analytics and push SDKs and the network client's host.
 * It turns library logging on only in debug builds and asks WelcomeLogic to add a launcher
 * shortcut. It then starts an upgrade check and schedules a jump to HeartHoleActivity, finishing
 * itself so the welcome screen leaves the back stack. The jump is scheduled last, after every
 * setup step has run.
 */
package com.obrabex.apps.xinyu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.apps.matrix.sdk.mta.MtaReport;
import com.obrabex.apps.matrix.sdk.xgpush.XgPush;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.apps.xinyu.common.upgrade.UpgradeManager;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;
import com.obrabex.lib.webc.WebcClient;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity{

    /**
     * Delay in milliseconds before the timer task opens the next screen.
     */
    private static final long SLEEP_TIME = 1800;
    private WelcomeLogic _welcomeLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        initSdk();
        initWebcClient();
        
        SwitchLogger.setPrintLog(BuildConfig.DEBUG);
        DeviceInfo.printDeviceInfo(this,"DeviceInfo");
        
        _welcomeLogic = new WelcomeLogic(this);
        _welcomeLogic.createShortCut();
        
        preCheckUpgrade();
        jumpDelay();
    }
    
    private void preCheckUpgrade() {
        UpgradeManager.getInstance(this).checkUpgrade(null, true);
    }
    
    private void initWebcClient() {
        WebcClient.setup(ServerCfg.HOST, WebcClient.DEFAULT_PORT, WebcClient.DEFAULT_PROTOCOL);
    }
    
    private void initSdk() {
        MtaReport.init(this, "YOUR_MTA_APPKEY", "1001001", BuildConfig.DEBUG);
        XgPush.init(this, 0L /* XG push app id */, "YOUR_XG_PUSH_APPKEY", BuildConfig.DEBUG);
        XgPush.registerPush(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back key presses return false without reaching the superclass, so back does not close
        // the welcome screen before the timed jump.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // do nothing
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    private void jumpDelay() {
        
        final Timer timer = new Timer();
        // The task runs on the Timer's own background thread, not the main thread. Calling
        // finish() right after startActivity removes this screen, so going back from the next
        // screen does not return here.
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, HeartHoleActivity.class);
                WelcomeActivity.this.startActivity(intent);
                WelcomeActivity.this.finish();
                // Ends the timer's thread once the jump is made.
                timer.cancel();
            }
        }, SLEEP_TIME);
    }
}
