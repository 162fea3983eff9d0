/*
 * Offers a one-item action menu for a single collected entry; the only action removes the entry
 * from the user's collection. Picking it opens a confirmation dialog, and confirming sends a
 * delete request for the entry's id. When the server reports success, a tip is shown and
 * CollectionCallback.onDeletedSucc is called so the caller can drop the row. On failure, only a
 * failure tip is shown.
 */
package com.obrabex.apps.xinyu.hearthole.collect;

import android.app.Activity;

import com.obrabex.apps.matrix.dialog.GmqAlertDialog;
import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.lib.webc.WebcClient;
import com.obrabex.lib.webc.WebcClient.CollectDelCallback;
import com.obrabex.lib.webc.WebcObject.WebcNull;
import com.obrabex.lib.webc.WebcObject.WebcString;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCollectDelRequest;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionMenuDialog {
	
	/**
	 * Called only after the server confirms the delete, never when it is cancelled or fails.
	 */
	public interface CollectionCallback {
		public void onDeletedSucc();
	}
	
	private Activity activity;
	private GmqMenuDialog dialog;
	private MyCollectionEntity entity;
	private CollectionCallback callback;
	
	public MyCollectionMenuDialog(Activity activity, MyCollectionEntity entity, CollectionCallback callback) {
		this.activity = activity;
		this.entity = entity;
		this.callback = callback;
		
		init();
	}
	
	public void show() {
		dialog.show();
	}
	
	private void init() {
		List<String> strList = new ArrayList<String>();
		strList.add("取消收藏");
		dialog = new GmqMenuDialog(activity, "操 作", strList, new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int index) {
				
				// Index 0 is the single "cancel collection" entry added above; any other index
				// does nothing.
				switch (index) {
				case 0:
					delete();
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	private void delete() {
		new GmqAlertDialog(activity, "不再收藏此条内容？", "确定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				// Sends the delete for this entity's id only after the user confirms.
				delete(entity.getId());
				return true;
			}
			
			@Override
			public void onCancel() {
				
			}
		}).show();
	}
	
	private void delete(String sid) {
		WebcStructCollectDelRequest request = new WebcStructCollectDelRequest();
		
		WebcString auth = new WebcString();
		WebcString pauth = new WebcString();
		WebcString id = new WebcString();
		
		auth.set(AccountSystemFacade.getInstance(activity).getAuth());
		pauth.set(AccountSystemFacade.getInstance(activity).getPauth());
		id.set(sid);
		
		request.auth = auth;
		request.pauth = pauth;
		request.id = id;
		
		// The callback is optional here, so it is null-checked before being notified of the
		// successful delete.
		WebcClient.invokeCollectDel(request, new CollectDelCallback() {
			
			@Override
			public void onSuccess(WebcNull response) {
				Tip.show(activity, R.string.mycollection_tip_deleted_success);
				if (null != callback) {
					callback.onDeletedSucc();
				}
			}
			
			@Override
			public void onFailure(WebcClient.Error error) {
				Tip.show(activity, R.string.mycollection_tip_deleted_failed);
			}

		});
	}
}
