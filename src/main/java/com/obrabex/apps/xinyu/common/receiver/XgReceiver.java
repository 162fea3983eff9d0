/*
 * Handles XG push callbacks. A text message must pass a channel filter, an app-version filter and,
 * for type 1, a download-link check in LinkFactory. If it passes, it is shown as a notification
 * that opens HeartHoleActivity with the message link, and its receipt is reported. An empty
 * channel or version set in the message matches every install. Registration results and exceptions
 * are only logged.
 */
package com.obrabex.apps.xinyu.common.receiver;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushRegisterResult;
import com.obrabex.apps.matrix.notification.NotificationHelper;
import com.obrabex.apps.matrix.notification.NotificationParams;
import com.obrabex.apps.matrix.sdk.xgpush.XgPushMsg;
import com.obrabex.apps.matrix.sdk.xgpush.XgPushReceiver;
import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.LinkFactory;
import com.obrabex.apps.xinyu.common.PackageUtil;
import com.obrabex.apps.xinyu.common.XinyuMtaReporter;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Set;

public class XgReceiver extends XgPushReceiver {
    
    private static final String LOG_TAG = XgReceiver.class.getSimpleName();
    
    /** 应用推荐 */
    private static final int TYPE_APP_PUSH = 1;
    
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        SwitchLogger.d(LOG_TAG, message.getToken());
    }
    
    @Override
    public void onTextMessage(Context context, XgPushMsg message) {
        
        // A message that fails any filter produces neither a notification nor a receipt report.
        if (!checkXgPushMsgEnable(context, message)) {
            SwitchLogger.d(LOG_TAG, "checkXgPushMsgEnable fail");
            return;
        }
        
        // 通知栏显示
        SwitchLogger.d(LOG_TAG, "show notifycation");
        NotificationParams notificationParams = new NotificationParams();
        // The message type is used as the notification id, so all messages of one type share the
        // same id.
        notificationParams.id = message.getType();
        notificationParams.title = message.getTitle();
        notificationParams.text = message.getText();
        notificationParams.ticker = message.getTicker();
        notificationParams.icon = R.drawable.icon_apps;
        notificationParams.vibrateEnable = true;
        notificationParams.soundResId = 0;
        notificationParams.intent = new Intent(context, HeartHoleActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if HeartHoleActivity is already in the task, the
        // activities above it are finished instead of a second copy being stacked.
        notificationParams.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The push link travels to the activity under its own extra key, so the activity can act
        // on it after the tap.
        notificationParams.intent.putExtra(HeartHoleActivity.INTENT_FLAG_ACTION_LINK_STRING, message.getLink());
        notificationParams.autoCancel = true;
        NotificationHelper.showNotification(context, notificationParams);

        XinyuMtaReporter.report(context, XinyuMtaReporter.XINYU_RECOMMEND_PUSH_RECIEVE);
    }
    
    /**
     * Checks run in order: channel, then version, then type. The first failure returns false
     * without evaluating the later checks.
     */
    private boolean checkXgPushMsgEnable(Context context, XgPushMsg message) {
        boolean enable = false;
        
        // 渠道
        if (!isCurrentChannelInSet(message.getChannelSet())) {
            SwitchLogger.d(LOG_TAG, "current channel not in the msg channel set");
            return false;
        }
        
        // 版本
        if (!isCurrentVersionInSet(context, message.getVersionSet())) {
            SwitchLogger.d(LOG_TAG, "current version not in the msg version set");
            return false;
        }
        
        // Type 1 passes only if LinkFactory accepts its link as a download URI. Every other type
        // passes once channel and version have matched.
        switch (message.getType()) {
        case TYPE_APP_PUSH:
            if (LinkFactory.checkDownLoadUriEnable(context, message.getLink())) {
                enable = true;
            }
            break;
        default:
            enable = true;
            break;
        }
        
        return enable;
    }
    
    /**
     * An empty set targets every channel. Otherwise the set must contain this build's fixed
     * channel string, which is the same value UpgradeManager sends in its config request.
     */
    private boolean isCurrentChannelInSet(Set<String> channelSet) {
        return channelSet.size() == 0 || channelSet.contains("1001001");
    }
    
    private boolean isCurrentVersionInSet(Context context, Set<String> versionSet) {
        String versionName = PackageUtil.getVersionName(context);
        // If the installed version name cannot be read, the version filter is skipped and the
        // message passes.
        if (versionName == null) {
            return true;
        }
        
        return versionSet.size() == 0 || versionSet.contains(versionName);
    }

    @Override
    public void onException(Exception e) {
        SwitchLogger.w(LOG_TAG, "onException with " + e.getMessage());
    }

}
