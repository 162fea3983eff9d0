/*
 * Holds the upgrade fields from the latest-config response. Below smallVersion the upgrade is
 * forced; from smallVersion up to, but not including, largeVersion it is optional. The download
 * URL, title and HTML description are stored alongside.
 */
package com.obrabex.apps.xinyu.common.upgrade;

class UpgradeMessage {
    String smallVersion;
    String largeVersion;
    String upgradeUrl;
    String upgradeTitle;
    String upgradeDesc;
    
    public UpgradeMessage(String smallVersion, String largeVersion, String upgradeUrl,
            String upgradeTitle, String upgradeDesc) {
        this.smallVersion = smallVersion;
        this.largeVersion = largeVersion;
        this.upgradeUrl = upgradeUrl;
        this.upgradeTitle = upgradeTitle;
        this.upgradeDesc = upgradeDesc;
    }
}
