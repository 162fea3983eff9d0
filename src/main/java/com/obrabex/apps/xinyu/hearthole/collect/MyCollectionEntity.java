/*
 * A Serializable bean for a collected article with id, image, title and read, each with a getter
 * and a setter; the strings start empty and read starts at 0, none null.
 */
package com.obrabex.apps.xinyu.hearthole.collect;

import java.io.Serializable;

/** A collected article as My collection lists it. */
public class MyCollectionEntity implements Serializable {
    /**
     * A fixed version id for Java serialization; changing it makes copies written earlier
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";
    private String img = "";
    private String title = "";
    private int read = 0;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
