/*
 * Holds the recommended-app fields from the latest-config response. These are the download URL,
 * title, description, and the package name used to check whether the app is already installed.
 */
package com.obrabex.apps.xinyu.common.upgrade;

class RecommendMessage {
    String recommendUrl;
    String recommendTitle;
    String recommendDesc;
    String recommendAppPackage;

    public RecommendMessage(String recommendUrl, String recommendTitle,
            String recommendDesc, String recommendAppPackage) {
        this.recommendUrl = recommendUrl;
        this.recommendTitle = recommendTitle;
        this.recommendDesc = recommendDesc;
        this.recommendAppPackage = recommendAppPackage;
    }
}
