/*
 * Keeps small app-wide flags and timestamps in the private "app_info" SharedPreferences: when a
 * recommendation notice last ran, whether the app was used before, whether the shortcut was made,
 * and when a period notification last went out. A single lazily made instance holds the
 * application context, and every read and write goes through getSharePerference. Writes use
 * commit(), which saves synchronously; its boolean result is ignored.
 */
package com.obrabex.apps.xinyu.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

public class AppInfoModel {
	private static final String APP_INFO = "app_info";
	/**
	 * Equals 86,400,000 ms. The product is computed in int and fits before it is widened to long.
	 */
	private static final long DAY_IN_MUL_SECOND = 24 * 60 * 60 * 1000;
	private static final String FLAG_LONG_RECOMMEND_NEW = "recommend_new";
	private static final String FLAG_BOOLEAN_FIRST_USE = "first_use";	
	private static final String FLAG_BOOLEAN_SHORT_CUT = "short_cut";
	private static final String FLAG_LONG_PERIOD_NOTIFICATION = "period_notifycation";
	private static AppInfoModel _instance ;
	
	private Context _context;
	
	public static synchronized AppInfoModel getInstance(Context context) {
        if(_instance == null) {
            _instance = new AppInfoModel(context);
        }
        return _instance;
    }
	
	private AppInfoModel(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not keep
		// an activity alive.
		_context = context.getApplicationContext();
	}
    /**
     * 检测上一次消息推荐通知时间
     */
    public boolean isRecommendNew() {
    	Long newExcuteTime = getSharePerference().getLong(FLAG_LONG_RECOMMEND_NEW, 0);
    	Long currentTime= System.currentTimeMillis();
    
    	// True when nothing was stored (default 0) or when at least one full day has passed.
    	// Example: stored at 10:00 and checked at 09:59 the next day gives false; checked at 10:00
    	// gives true.
    	if(newExcuteTime<=0 || (currentTime - newExcuteTime)>=DAY_IN_MUL_SECOND){
    		return true;
    	}
		return false;
    }
    /**
     * 设置当前时间为消息推荐通知时间
     */
	public void setRecommendNewExcute() {
		long currentTime= System.currentTimeMillis();
		getSharePerference().edit().putLong(FLAG_LONG_RECOMMEND_NEW, currentTime).commit();
	}
	
	/**
     * 是否首次运行
     */
	public boolean isFirstUse(){
		// Defaults to true until setFirstUseExcute writes false.
		return getSharePerference().getBoolean(FLAG_BOOLEAN_FIRST_USE, true);
	}
	
	/**
     * 设置首次运行
     */
	public void setFirstUseExcute() {
		getSharePerference().edit().putBoolean(FLAG_BOOLEAN_FIRST_USE,false).commit();
	}
	
	/**
     * 是否新建的快捷方式程序标志标记
     */
	public boolean isShortCutDone()	{
		return getSharePerference().getBoolean(FLAG_BOOLEAN_SHORT_CUT, false);
	}
	
	/**
     * 创建快捷方标志
     */
	public void setShortCutDone() {
		getSharePerference().edit().putBoolean(FLAG_BOOLEAN_SHORT_CUT,true).commit();
	}
	
	public boolean hasNotifyPeriodToday() {
	    long notifyTime = getSharePerference().getLong(FLAG_LONG_PERIOD_NOTIFICATION, 0);
	    return isTimeToday(notifyTime);
	}
	
	public void setNotifyPeriodExcute() {
	    getSharePerference().edit().putLong(FLAG_LONG_PERIOD_NOTIFICATION, System.currentTimeMillis()).commit();
	}
	
	private boolean isTimeToday(long time) {
	    boolean result = false;
	    
	    // A stored 0 (never notified) or a negative time never counts as today.
	    if( time > 0 ){
	        long currentTime = System.currentTimeMillis();
	        // Days are counted from local midnight.
	        long offset = TimeZone.getDefault().getOffset(currentTime);
	        // Timestamps later than now count as today.
	        if( time > currentTime ){
	            result = true;
	        }else{
	            // Both times are shifted by the current zone offset, then integer-divided into day
	            // numbers; the same number means the same local day. With a +8 h offset, 16:30 UTC
	            // is 00:30 local, so it shares a day with 10:00 UTC the next day but not with
	            // 15:00 UTC the same day.
	            if( ((currentTime + offset) / DAY_IN_MUL_SECOND) == ((time + offset) / DAY_IN_MUL_SECOND) ){
	                result = true;
	            }
	        }
	    }
	    
	    return result;
	}
	
	private SharedPreferences getSharePerference() { 
		return _context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
	}
}
