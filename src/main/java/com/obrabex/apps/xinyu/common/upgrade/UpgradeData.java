/*
 * Bundles the optional upgrade part and recommendation part of one config response. UpgradeManager
 * fills them through the package-private setters, and UpgradeDialog reads them, treating a null
 * part as absent. Each setter replaces its part with a new message object.
 */
package com.obrabex.apps.xinyu.common.upgrade;

public class UpgradeData {
    
    /** 低于smallVersion强制升级，介于smallVersion与largeVersion之间提示用户可以升级 **/
    private UpgradeMessage _upgradeMessage;
    
    private RecommendMessage _recommendMessage;
    
    void setUpgrade(String smallVersion, String largeVersion, String upgradeUrl, String upgradeTitle, String upgradeDesc) {
        _upgradeMessage = new UpgradeMessage(smallVersion, largeVersion, upgradeUrl, upgradeTitle, upgradeDesc);
    }
    
    void setRecommend(String recommendUrl, String recommendTitle, String recommendDesc, String recommendAppPackage) {
        _recommendMessage = new RecommendMessage(recommendUrl, recommendTitle, recommendDesc, recommendAppPackage);
    }
    
    public UpgradeMessage getUpgrade() {
        return _upgradeMessage;
    }
    
    public RecommendMessage getRecommend() {
        return _recommendMessage;
    }

}
