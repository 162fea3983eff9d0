/*
 * A mutable holder for one article on the detail screen. String fields start empty, numbers at 0
 * and isCollect at false, so an entity filled only in part still reads without null checks, except
 * for the content list.
 */
package com.obrabex.apps.xinyu.hearthole.detail;

import java.util.List;

/** An article as the detail screen shows it. */
public class HeartHoleDetailEntity {
    private String id = "";
    private String title = "";
    private int readCount = 0;
    private String shareImg = "";
    private String from = "";
    private String fromLink = "";
    private int linkType = 0;
    private String category = "";
    private boolean isCollect = false;
    /**
     * Stays null until setContentEntities, unlike the other fields.
     */
    private List<HeartHoleDetailContentEntity> contentEntities;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromLink(String fromLink) {
        this.fromLink = fromLink;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    /**
     * Can return null if setContentEntities was never called.
     */
    public List<HeartHoleDetailContentEntity> getContentEntities() {
        return contentEntities;
    }

    public void setContentEntities(List<HeartHoleDetailContentEntity> contentEntities) {
        this.contentEntities = contentEntities;
    }
}
