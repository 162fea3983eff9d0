/*
 * Chooses and builds the dialog for an UpgradeData, based on the installed version name. It wires
 * the buttons to FileLoader downloads, to the caller's Callback and to event reports. show()
 * prefers a forced or optional upgrade dialog. It falls back to the recommendation dialog only
 * when no upgrade applies and the recommended app is not installed. Both dialogs go through
 * show(View, boolean), which stores the Dialog in _dialog so the click listeners can dismiss it. A
 * forced upgrade hides the later button and makes the dialog non-cancelable.
 */
package com.obrabex.apps.xinyu.common.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.matrix.download.FileLoader;
import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.PackageUtil;
import com.obrabex.apps.xinyu.common.XinyuMtaReporter;

public class UpgradeDialog {

    /**
     * Receives the user's choice. The upgrade methods also receive whether the upgrade was forced.
     * Every call is skipped when no callback was given.
     */
    public interface Callback {
        public void onUpgrade(boolean isUpgradeForce);
        public void onUpgradeCancel(boolean isUpgradeForce);
        public void onRecomend();
        public void onRecommendCancel();
    }

    private Activity _activity;
    private UpgradeData _upgradeData;
    private Callback _callback;
    /**
     * The dialog most recently built by show(View, boolean). Each call replaces it, and the
     * listeners dismiss whatever it holds when clicked.
     */
    private Dialog _dialog;
    public UpgradeDialog(Activity activity, UpgradeData upgradeData, Callback callback) {
        _activity = activity;
        _upgradeData = upgradeData;
        _callback = callback;
    }
    
    public void show() {
        final UpgradeMessage upgradeMessage = _upgradeData.getUpgrade();
        final RecommendMessage recommendMessage = _upgradeData.getRecommend();
        if (upgradeMessage == null && recommendMessage == null) {
            return;
        }
        
        if (upgradeMessage != null) {
            String versionName = PackageUtil.getVersionName(_activity);
            // The version range is used only when the installed version is known and largeVersion
            // is not below smallVersion. When the installed version is at or above largeVersion,
            // control falls through to the recommendation. Example with smallVersion 1.3 and
            // largeVersion 2.0: version 1.2 gets a forced dialog, 1.5 an optional one, and 2.0 no
            // upgrade dialog.
            if (versionName != null && compareVersionName(upgradeMessage.largeVersion, upgradeMessage.smallVersion) >= 0) {
                if (compareVersionName(versionName, upgradeMessage.smallVersion) < 0) {
                    //强制升级
                    showUpgradeDialog(upgradeMessage, recommendMessage, true);
                    return;
                } else if (compareVersionName(versionName, upgradeMessage.largeVersion) < 0){
                    //可选升级
                    showUpgradeDialog(upgradeMessage, recommendMessage, false);
                    return;
                }
            }
        } 
        
        // The recommendation dialog appears only if the recommended package is not already
        // installed.
        if (recommendMessage != null && !PackageUtil.isAppInstall(_activity, recommendMessage.recommendAppPackage)) {
            showRecommendDialog(recommendMessage);
        }                
    }
    
    /**
     * Returns 1, 0 or -1, like a comparator. Each dotted part must parse as an int, or
     * Integer.parseInt throws NumberFormatException. A null first argument throws
     * NullPointerException at equals; a null second argument throws it at split.
     */
    private int compareVersionName(String verson1, String verson2) {
        // Identical strings return 0 before any parsing, so equal non-numeric names do not throw.
        if (verson1.equals(verson2)) {
            return 0;
        }
        
        // Part by part, a missing part counting as 0, so 1.1 is newer than 1.0.1.
        String[] parts1 = verson1.split("\\.");
        String[] parts2 = verson2.split("\\.");
        // Parts are compared as numbers, not text. For 2.10 against 2.9, index 1 compares 10 with
        // 9, so the result is 1.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); ++i) {
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (v1 != v2) {
                return v1 > v2 ? 1 : -1;
            }
        }
        return 0;
    }
    
    @SuppressWarnings("deprecation")
    private void showUpgradeDialog(final UpgradeMessage upgradeMessage, final RecommendMessage recommendMessage, final boolean isUpgradeForce) {
        LayoutInflater inflater = LayoutInflater.from(_activity);
        View view = inflater.inflate(R.layout.dialog_upgrade, null);
        
        TextView titleTxt = (TextView) view.findViewById(R.id.upgrade_txt_title);
        TextView descTxt = (TextView) view.findViewById(R.id.upgrade_txt_desc);
        TextView recommendTxt = (TextView) view.findViewById(R.id.upgrade_txt_recommend);
        
        Button pastBtn = (Button) view.findViewById(R.id.upgrade_btn_past);
        Button upgradeBtn = (Button) view.findViewById(R.id.upgrade_btn_upgrade);
        
        titleTxt.setText(upgradeMessage.upgradeTitle);
        // The description is parsed as HTML and then flattened with toString(), so the text view
        // shows plain text without markup.
        Spanned span = Html.fromHtml(upgradeMessage.upgradeDesc);
        descTxt.setText(span.toString());
        
        // The upgrade button downloads the recommended app only when the dialog names it.
        final boolean isRecommendShown = recommendMessage != null && !PackageUtil.isAppInstall(_activity, recommendMessage.recommendAppPackage);
        
        View.OnClickListener onclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it closes whichever button was pressed.
                _dialog.dismiss();
                
                if (v.getId() == R.id.upgrade_btn_past) {
                    if (_callback != null) {
                        _callback.onUpgradeCancel(isUpgradeForce);
                    }
                } else if (v.getId() == R.id.upgrade_btn_upgrade) {
                    // The upgrade download starts before the callback runs. The recommended app's
                    // download, when shown, is queued after both.
                    download(upgradeMessage.upgradeTitle, upgradeMessage.upgradeDesc, upgradeMessage.upgradeUrl);
                    if (_callback != null) {
                        _callback.onUpgrade(isUpgradeForce);
                    }

                    if (isRecommendShown) {
                        XinyuMtaReporter.report(_activity, XinyuMtaReporter.XINYU_APP_DOWNLOAD,
                                new String[] { "v1000_download_update" });
                        download(recommendMessage.recommendTitle, recommendMessage.recommendDesc, recommendMessage.recommendUrl);
                    }
                }
            }
        };
        
        pastBtn.setOnClickListener(onclickListener);
        upgradeBtn.setOnClickListener(onclickListener);
        
        // A forced dialog has no later button and, via show(view, false), ignores the back key.
        // Only the upgrade button closes it.
        if (isUpgradeForce) {
            pastBtn.setVisibility(View.GONE);
        } else {
            pastBtn.setVisibility(View.VISIBLE);
        }
        
        if (isRecommendShown) {
            recommendTxt.setText(recommendMessage.recommendTitle);
            recommendTxt.setVisibility(View.VISIBLE);
        } else {
            recommendTxt.setVisibility(View.GONE);
        }
        
        show(view, !isUpgradeForce);
        
        XinyuMtaReporter.report(_activity, XinyuMtaReporter.XINYU_UPDATA_DIALOG_SHOW);
    }
    
    /**
     * Shows the always-cancelable recommendation dialog. Its download button reports the event,
     * starts the download, and then calls onRecomend.
     */
    private void showRecommendDialog(final RecommendMessage recommendMessage) {
        LayoutInflater inflater = LayoutInflater.from(_activity);
        View view = inflater.inflate(R.layout.dialog_recommend, null);
        
        TextView titleTxt = (TextView) view.findViewById(R.id.recommend_txt_title);
        TextView descTxt = (TextView) view.findViewById(R.id.recommend_txt_desc);
        
        Button pastBtn = (Button) view.findViewById(R.id.recommend_btn_past);
        Button downloadBtn = (Button) view.findViewById(R.id.recommend_btn_download);
        
        titleTxt.setText(recommendMessage.recommendTitle);
        descTxt.setText(recommendMessage.recommendDesc);
        
        View.OnClickListener onclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _dialog.dismiss();
                
                if (v.getId() == R.id.recommend_btn_past) {
                    if (_callback != null) {
                        _callback.onRecommendCancel();
                    }
                } else if (v.getId() == R.id.recommend_btn_download) {
                    XinyuMtaReporter.report(_activity, XinyuMtaReporter.XINYU_APP_DOWNLOAD,
                            new String[] { "v1000_download_recommend" });
                    download(recommendMessage.recommendTitle, recommendMessage.recommendDesc, recommendMessage.recommendUrl);
                    if (_callback != null) {
                        _callback.onRecomend();
                    }
                }
            }
        };
        
        pastBtn.setOnClickListener(onclickListener);
        downloadBtn.setOnClickListener(onclickListener);
        
        show(view, true);
        
        XinyuMtaReporter.report(_activity, XinyuMtaReporter.XINYU_RECOMMEND_DIALOG_SHOW);
    }
    
    /**
     * Builds a new centered dialog in the custom_dialog style, sized to its content. The
     * cancelable flag decides whether the back key can close it.
     */
    private void show(View view, boolean cancelable) {
        _dialog = new Dialog(_activity, R.style.custom_dialog);
        Window window = _dialog.getWindow();
        _dialog.setContentView(view);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // dimAmount only takes effect because FLAG_DIM_BEHIND was added above; 0.5 darkens the
        // screen behind the dialog by half.
        params.dimAmount = 0.5f;
        window.setAttributes(params);

        _dialog.setCancelable(cancelable);
        _dialog.show();
    }
    
    /**
     * For upgrades, the description passed here is the raw HTML string, not the flattened text
     * shown in the dialog.
     */
    private void download(String title, String desc, String url) {         
        FileLoader.load(_activity, url, title, desc);     
    }
}
