/*
 * Holds one reply's text fields and level, defaulting to empty; a null or empty name marks it
 * anonymous.
 */
package com.obrabex.apps.xinyu.hearthole.detail;

public class HeartHoleReplyEntity {

    public String pId = "";
    public String userName = "";
    public String userId = "";
    public String userIcon = "";
    public int userLevel = 0;

    public String dateLine = "";
    public String content = "";

    public boolean isAnonymous() {
        return userName == null || userName.length() <= 0;
    }

}
