/*
 * Holds one list article as converted from a server response, plus a display-only background
 * index. The fields default to empty strings, false and zero, and cateGoryBg stays -1 until
 * setCateGoryBg draws a random value. setTypeBg maps that index to a tag background drawable. The
 * class is Serializable, so its fields can be written out with standard Java serialization.
 */
package com.obrabex.apps.xinyu.hearthole;

import android.widget.TextView;

import com.obrabex.apps.xinyu.R;

import java.io.Serializable;
import java.util.Random;

public class MainHeartHoleEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Number of background styles; it must match the cases in setTypeBg, since nextInt(16) yields
     * 0 to 15.
     */
    private static final int totalType = 16;

    private String        tid             = "";
    private String        icon            = "";
    private String        title           = "";
    private String        desc            = "";
    private String        category        = "";
    private boolean       isPin           = false;
    private int           label           = 0;
    private int           readCount       = 0;
    /**
     * -1 means no background has been drawn yet; setTypeBg leaves the view unchanged for it.
     */
    private int           cateGoryBg      = -1;

    public int getCateGoryBg() {
        return cateGoryBg;
    }

    /**
     * Draws a fresh random index on every call, so entities with the same category, or the same
     * entity across reloads, can get different colours.
     */
    public void setCateGoryBg() {
        Random r= new Random();
        cateGoryBg = r.nextInt(totalType);
    }

    public boolean getIsPin() {
        return isPin;
    }

    public void setIsPin(boolean isPin) {
        this.isPin = isPin;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    /**
     * Indexes 0 to 15 each set one drawable; any other value, including the unset -1, keeps the
     * view's current background, which on a reused row may be the previous entity's.
     */
    public static void setTypeBg(TextView txt, int index) {
        switch (index) {
        case 0:
            txt.setBackgroundResource(R.drawable.bg_type_babby);
            break;
            
        case 1:
            txt.setBackgroundResource(R.drawable.bg_type_default);
            break;
            
        case 2:
            txt.setBackgroundResource(R.drawable.bg_type_entainment);
            break;
            
        case 3:
            txt.setBackgroundResource(R.drawable.bg_type_food);
            break;
            
        case 4:
            txt.setBackgroundResource(R.drawable.bg_type_fool);
            break;
            
        case 5:
            txt.setBackgroundResource(R.drawable.bg_type_hairdressing);
            break;
            
        case 6:
            txt.setBackgroundResource(R.drawable.bg_type_heathy);
            break;
            
        case 7:
            txt.setBackgroundResource(R.drawable.bg_type_life);
            break;
            
        case 8:
            txt.setBackgroundResource(R.drawable.bg_type_love);
            break;
            
        case 9:
            txt.setBackgroundResource(R.drawable.bg_type_makefriend);
            break;
            
        case 10:
            txt.setBackgroundResource(R.drawable.bg_type_marriage);
            break;
            
        case 11:
            txt.setBackgroundResource(R.drawable.bg_type_ml);
            break;
            
        case 12:
            txt.setBackgroundResource(R.drawable.bg_type_nvtong);
            break;
            
        case 13:
            txt.setBackgroundResource(R.drawable.bg_type_pet);
            break;
            
        case 14:
            txt.setBackgroundResource(R.drawable.bg_type_takephoto);
            break;
            
        case 15:
            txt.setBackgroundResource(R.drawable.bg_type_work);
            break;

        default:
            break;
        }
    }

}
