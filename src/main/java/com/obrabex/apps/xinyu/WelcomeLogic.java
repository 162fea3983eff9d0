/*
 * Adds a launcher shortcut for the app and records in AppInfoModel that it was made, so later
 * launches can skip it.
 */
package com.obrabex.apps.xinyu;

import android.app.Activity;

import com.obrabex.apps.xinyu.common.AppInfoModel;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.Shortcut;
import com.obrabex.libs.common.util.SwitchLogger;

public class WelcomeLogic {
    private static final String LOG_TAG = WelcomeLogic.class.getSimpleName();
    private Activity _activity;

    public WelcomeLogic(Activity activity){
        this._activity = activity;
    }
    public void createShortCut(){
        if( "1002004".equals("1001001")){
            SwitchLogger.e(LOG_TAG, "小米渠道      不创建快捷方式!");
        }else{
            String deviceMode = DeviceInfo.getDeviceModel();
            // The shortcut is made only when the device model is known, is not "MI-ONE Plus", and
            // the stored flag is still false. The flag is saved right after, so the next launch
            // sees true and skips this block.
            if(deviceMode!=null && !"MI-ONE Plus".equals(deviceMode) && !getIsCreatShortCut()){
                SwitchLogger.e(LOG_TAG, "no shortcut creat it!");
                Shortcut.createShortCut(_activity,R.drawable.ic_launcher);
                saveIsCreatShortCut();
            }
        }
    }

    public void saveIsCreatShortCut(){
        AppInfoModel.getInstance(this._activity).setShortCutDone();
    } 
    public boolean getIsCreatShortCut(){
        return AppInfoModel.getInstance(this._activity).isShortCutDone();
    } 

}
