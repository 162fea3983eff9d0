/*
 * Binds collected items to list rows, each showing an image loaded from the CDN, a title and a
 * read count. The list is shared with the activity and is read on every call, so the caller must
 * notify this adapter after changing it. Each image is loaded asynchronously through a named
 * WebCache. The image view is tagged with its URL so that a recycled row does not show a picture
 * meant for an earlier item.
 */
package com.obrabex.apps.xinyu.hearthole.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.apps.xinyu.common.cfg.WebCacheCfg;
import com.obrabex.libs.webCache.WebCache;
import com.obrabex.libs.webCache.WebCache.GetImageCallback;

import java.util.List;

public class HeartHoleMyCollectionAdapter extends BaseAdapter{

	private List<MyCollectionEntity> collectionList;
	private LayoutInflater inflater;	
	private WebCache webCache;
	
	public HeartHoleMyCollectionAdapter(Context context,List<MyCollectionEntity> tips){
		this.collectionList=tips;
		inflater=LayoutInflater.from(context);	
		// Images come from the cache registered under this name in WebCacheCfg.
		webCache=WebCacheCfg.getInstance().getWebCache(context,"type_cache_user_head_img");
	}
	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still read the list directly.
		return collectionList==null?0:collectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles the row view when one is given; the children are looked up again on every call
		// because no holder is stored.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.collect_item, null);
		}
		ImageView imageView=(ImageView)convertView.findViewById(R.id.collect_item_head);
		
		TextView txt1 = (TextView)convertView.findViewById(R.id.collect_item_txt_1);
		TextView txt2 = (TextView)convertView.findViewById(R.id.collect_item_txt_2);
		
		MyCollectionEntity collectionEntity = collectionList.get(position);
		
		// The image URL is the CDN base, a slash and the item's img value, so an img of "a.png"
		// gives CDN + "/a.png".
		String headIcon=ServerCfg.CDN+"/"+collectionEntity.getImg();
		setImg(imageView,headIcon);
		
		txt1.setText(collectionEntity.getTitle());
		txt2.setText("阅读: "+collectionEntity.getRead());
		return convertView;
	}
	
	/**
	 * The URL stored in the view's tag records which image this view should show now. When the
	 * view is reused for a different URL, the old bitmap is cleared at once so the wrong picture
	 * does not stay up while the new one loads.
	 */
	private void setImg(ImageView imageView,String url){
		if (null != imageView.getTag() && !url.equals(imageView.getTag())) {
            imageView.setImageBitmap(null);
        }
        imageView.setTag(url);
        
        webCache.getImage(url,new GetImageCallback(){

			@Override
			public void onProgress(String url, int percent, ImageView imageView) {
				
			}

			@Override
			public void onFail(String url, int errorCode, ImageView imageView) {
				
			}

			@Override
			public void onDone(String url, Bitmap image, ImageView imageView) {
				// The load may finish after the row has been reused, so the bitmap is applied only
				// if the view's tag still equals the URL that was requested.
				if (null != imageView && imageView.getTag().equals(url)) {
	                imageView.setImageBitmap(image);
	            }
			}
        },imageView,false);
	}

}
