/*
 * Feeds an article body to a ListView as a run of text blocks and image blocks. getView inflates
 * one of two row layouts based on the entity's type and keeps the row's one view in a ViewHolder
 * tag. setData then fills that view; image rows are sized from the screen width and the entity's
 * ratio, then loaded through one WebCache. Each ImageView's tag holds the URL it is currently
 * waiting for, so a recycled row only shows the bitmap for its latest entity.
 */
package com.obrabex.apps.xinyu.hearthole.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.GmqUtil;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.apps.xinyu.common.cfg.WebCacheCfg;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class HeartHoleContentAdapter extends BaseAdapter {

	private List<HeartHoleDetailContentEntity> entities;
	private Activity activity;
	private LayoutInflater inflater;
	private WebCache webCache;
	
	public HeartHoleContentAdapter(Activity activity, List<HeartHoleDetailContentEntity> entities) {
		this.activity = activity;
		this.entities = entities;
		inflater = LayoutInflater.from(activity);
		webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_post_small_img");
	}
	
	@Override
	public int getCount() {
		return entities != null ? entities.size() : 0;
	}

	@Override
	public HeartHoleDetailContentEntity getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type value is also the view type, so it must stay within 0..getViewTypeCount()-1;
		// the two type constants, 0 and 1, fit the count of 2.
		return getItem(position).type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeartHoleDetailContentEntity entity = getItem(position);
		ViewHolder holder;
		
		// ListView only hands back a convertView of the same view type, so a recycled row already
		// holds the view that setData needs for this entity.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (entity.type) {
			case HeartHoleDetailContentEntity.TYPE_CONTENT_MSG:
				convertView = inflater.inflate(R.layout.item_heart_hole_detail_msg_layout, null);
				holder.contentTxt = (TextView)convertView.findViewById(R.id.item_heart_hole_detail_msg_txt);
				break;
			case HeartHoleDetailContentEntity.TYPE_CONTENT_PIC:
				convertView = inflater.inflate(R.layout.item_heart_hole_detail_pic_layout, null);
				holder.contentImg = (ImageView)convertView.findViewById(R.id.item_heart_hole_detail_img);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		setData(entity, holder);
		
		return convertView;
	}
	private void setData(HeartHoleDetailContentEntity entity, ViewHolder holder) {
		switch (entity.type) {
		case HeartHoleDetailContentEntity.TYPE_CONTENT_MSG:
			holder.contentTxt.setText(entity.content);
			break;
		case HeartHoleDetailContentEntity.TYPE_CONTENT_PIC:
			setPic(holder.contentImg, entity);
		default:
			break;
		}
	}
	private void setPic(ImageView contentImg, HeartHoleDetailContentEntity entity) {
		// The row is the screen width minus 30dp, and its height keeps the picture's
		// width-to-height ratio. Example: if the width comes to 990px and ratio is 1.5, the height
		// is 660px.
		int width = DeviceInfo.getScreenWidth(activity)
				- GmqUtil.dp2px(activity, 30);
		int height = (int)(width / entity.ratio);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
		contentImg.setLayoutParams(params);
		setImg(contentImg, ServerCfg.CDN + "/" + entity.content);
	}
	
	private void setImg(ImageView imageView, String url) {
		// The placeholder is shown only when the URL changes, so rebinding a row to the same
		// picture does not flicker; the new tag marks which URL this view now waits for.
		if (imageView.getTag() == null || !imageView.getTag().equals(url)) {
			imageView.setImageResource(R.drawable.heart_hole_content_icon_default);
			imageView.setTag(url);
		}
		
		webCache.getImage(url, new WebCache.GetImageCallback() {
			
			@Override
			public void onProgress(String url, int progressBytes, ImageView imageView) {
			}
			
			@Override
			public void onFail(String url, int errorCode, ImageView imageView) {
			}
			
			@Override
			public void onDone(String url, Bitmap bitmap, ImageView imageView) {
				// By the time the download finishes, the view may have been recycled for another
				// row; comparing its tag with this request's URL drops stale bitmaps.
				if (null != imageView && imageView.getTag().equals(url)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}, imageView, false);
	}
	
	private class ViewHolder {
		TextView contentTxt;
		ImageView contentImg;
	}
	
}
