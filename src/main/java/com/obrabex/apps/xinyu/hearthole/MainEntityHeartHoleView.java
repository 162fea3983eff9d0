/*
 * Inflates and fills one row of the article list from a MainHeartHoleEntity. The constructor
 * inflates the layout and caches its child views, after which renderWithData can be called again
 * with other entities when the list reuses the row. The icon loads through a WebCache from a CDN
 * path, and the image view's tag records which URL the row currently expects, so a late result for
 * an earlier entity is dropped.
 */
package com.obrabex.apps.xinyu.hearthole;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.apps.xinyu.common.cfg.WebCacheCfg;
import com.obrabex.libs.webCache.WebCache;

public class MainEntityHeartHoleView {
    private View view;
    
    private ImageView heartHoleImg;
    private TextView titleTxt;
    private TextView descTxt;
    private TextView typeTxt;
    private ImageView labelImg;
    private TextView readNumTxt;
    
    private WebCache webCache;

    public MainEntityHeartHoleView(Context context) {
        // Inflated without a parent, so the root's XML layout params are not applied at this
        // point.
        view = LayoutInflater.from(context).inflate(R.layout.item_main_entity_hearthole, null);
        
        init(context, view);
    }
    
    public View getView() {
        return view;
    }
    
    private void init(Context context, View view) {
        webCache = WebCacheCfg.getInstance().getWebCache(context, "type_cache_post_small_img"); 
        
        heartHoleImg = (ImageView)view.findViewById(R.id.main_entity_hearthole_img);
        titleTxt = (TextView)view.findViewById(R.id.main_entity_hearthole_title);
        descTxt = (TextView)view.findViewById(R.id.main_entity_hearthole_desc);
        typeTxt = (TextView)view.findViewById(R.id.main_entity_hearthole_type);
        labelImg = (ImageView)view.findViewById(R.id.main_entity_hearthole_label);
        readNumTxt = (TextView)view.findViewById(R.id.main_entity_hearthole_num);
    }
    
    public void renderWithData(MainHeartHoleEntity heartHoleEntity) {
        // A null entity leaves the row's previous contents unchanged.
        if(heartHoleEntity != null) {
            // The icon is a path relative to ServerCfg.CDN, joined with a slash.
            showHeadImage(heartHoleImg, ServerCfg.CDN + "/" + heartHoleEntity.getIcon());
            
            titleTxt.setText(heartHoleEntity.getTitle());
            descTxt.setText(heartHoleEntity.getDesc());
            
            // Hides the category tag when the text is null or empty; otherwise colours it by the
            // entity's random background index.
            if(heartHoleEntity.getCategory() == null || heartHoleEntity.getCategory().equals("")) {
                typeTxt.setVisibility(View.GONE);
            } else {
                typeTxt.setVisibility(View.VISIBLE);
                typeTxt.setText(heartHoleEntity.getCategory());
                MainHeartHoleEntity.setTypeBg(typeTxt, heartHoleEntity.getCateGoryBg());
            }
            
            // Concatenating with an empty string turns the count into text, e.g. 42 becomes "42";
            // setText with a bare int would be read as a string resource id.
            readNumTxt.setText(heartHoleEntity.getReadCount() + "");
            
            // Pinned takes precedence over any label; label 1 shows the new icon, 2 the hot icon,
            // and any other value hides the label image.
            if(heartHoleEntity.getIsPin()) {
                labelImg.setVisibility(View.VISIBLE);
                labelImg.setImageResource(R.drawable.heart_hole_icon_top);
            } else if("1".equals(heartHoleEntity.getLabel() + "")) {
                labelImg.setVisibility(View.VISIBLE);
                labelImg.setImageResource(R.drawable.heart_hole_icon_new);
            } else if("2".equals(heartHoleEntity.getLabel() + "")) {
                labelImg.setVisibility(View.VISIBLE);
                labelImg.setImageResource(R.drawable.heart_hole_icon_hot);
            } else {
                labelImg.setVisibility(View.GONE);
            }
        }
    }
    
    private void showHeadImage(ImageView imageView, String imageUrl) {
        // Clears the old bitmap only when the row now wants a different URL, so re-rendering the
        // same entity does not blank the image.
        if(imageView.getTag() == null || !imageView.getTag().equals(imageUrl)) {
            imageView.setImageBitmap(null);
        }
        imageView.setTag(imageUrl);
        webCache.getImage(imageUrl, new WebCache.GetImageCallback() {
            
            @Override
            public void onProgress(String url, int percent, ImageView imageView) {  }
            
            @Override
            public void onFail(String url, int errorCode, ImageView imageView) {  }
            
            @Override
            public void onDone(String url, Bitmap bitmap, ImageView imgView) {
                // Applies the bitmap only if the view still expects this URL; a row reused for
                // another entity has a new tag and ignores the stale result.
                if(imgView != null && imgView.getTag().equals(url)) {
                    imgView.setImageBitmap(bitmap);
                }
            }
        }, imageView, false);
    }
}
