/*
 * Shows the signed-in user's list of collected items as a pull-to-refresh list that also loads
 * older pages, and switches between the list, a loading tip, an empty tip and an error tip.
 * onCreate builds the data, views and listeners and then calls refresh. refresh and getMore both
 * send a request through MyCollectionLogic, and both pass the reply to refreshList. The field
 * beforeId connects the two: an empty value makes refreshList replace the list with the first
 * page, and the id of the oldest item makes it append the next page. A long press opens
 * MyCollectionMenuDialog, and a confirmed delete removes that row.
 */
package com.obrabex.apps.xinyu.hearthole.collect;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.PageDataTipsViewBusiness;
import com.obrabex.apps.xinyu.common.PageDataTipsViewBusiness.DataState;
import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.container.SolifyArrayList;
import com.obrabex.apps.xinyu.common.view.scroll.ScrollBase.OnRefreshListener;
import com.obrabex.apps.xinyu.common.view.scroll.ScrollListView;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;
import com.obrabex.apps.xinyu.hearthole.collect.MyCollectionMenuDialog.CollectionCallback;
import com.obrabex.apps.xinyu.hearthole.detail.HeartHoleDetailActivity;
import com.obrabex.lib.webc.WebcClient.CollectListCallback;
import com.obrabex.lib.webc.WebcClient.Error;
import com.obrabex.lib.webc.WebcObject;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCollectData;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCollectListResponse;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class HeartHoleMyCollectionActivity extends BaseActivity{
	private final String LOG_TAG=HeartHoleActivity.class.getSimpleName();
	private static final String SOLIFY_COLLECTION_LIST_NAME = "heart_collection_hole_list";
	/**
	 * Shared by reference with the adapter, so every change here must be followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<MyCollectionEntity> list;//所有数据
	/**
	 * Paging cursor: an empty value requests the newest page and tells refreshList to clear the
	 * list first.
	 */
	private String beforeId;//当前最旧数据的id
	private ImageButton backBtn;
	private HeartHoleMyCollectionAdapter adapter;
	private ScrollListView scrollListView;
	private MyCollectionLogic logic;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	
	public HeartHoleMyCollectionActivity() {
		beforeId = "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_hole_collect);
		
		logic = new MyCollectionLogic(this);
		initData();
		initView();
		initClick();
		refresh();
	}
	
	private void initData(){
		// Created before initView so that the adapter is built around this same list instance.
		list = new SolifyArrayList<MyCollectionEntity>(this, SOLIFY_COLLECTION_LIST_NAME, 100);
		
		if(!AccountSystemFacade.getInstance(this).isLogin()){
			// finish() only schedules the activity to close, so onCreate still runs the rest of
			// the setup and the first refresh.
			this.finish();
		}
	}

	private void initView() {
		
		TextView titleTxt = (TextView)findViewById(R.id.collection_title_txt);
		titleTxt.setText("我的收藏");
		
		backBtn = (ImageButton)findViewById(R.id.collect_title_btn_back);

		scrollListView = (ScrollListView)findViewById(R.id.mycollection_scroll);
		// The over-scroll mode is set only from API level 9 onward.
		if (DeviceInfo.getVersionSDK() >= Build.VERSION_CODES.GINGERBREAD) {
        	scrollListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
		adapter = new HeartHoleMyCollectionAdapter(this, list);
		scrollListView.getRefreshableView().setAdapter(adapter);
		
		initDataTips();
	}
	
	private void initClick() {
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HeartHoleMyCollectionActivity.this.finish();
			}
		});
		
		scrollListView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				refresh();
			}
			
			@Override
			public void onBottomAction() {
				getMore();
			}
		});
		
		scrollListView.getRefreshableView().setOnItemLongClickListener(new ItemLongClick());
		scrollListView.getRefreshableView().setOnItemClickListener(new ItemClick());
	}
	
	private void initDataTips() {
		View view = findViewById(R.id.mycollection_layout_data_tips);
		// If the tips view cannot be built, the exception is swallowed and the field stays null,
		// so every use of pageDataTipsViewBusiness below is null-checked.
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void refresh() {
		scrollListView.onTopAction();
		// The full-page loading tip is shown only when nothing is on screen; with existing rows,
		// the pull-to-refresh indicator alone shows progress.
		if(list.size() <= 0){
			showLoading();
    	}
		// Resetting the cursor here does two things: the request fetches the newest page, and
		// refreshList clears the old rows before adding the new ones.
		beforeId = "";
		logic.getMyCollection(beforeId,new CollectListCallback() {
			
			@Override
			public void onSuccess(WebcStructCollectListResponse response) {
				int addData = refreshList(response);
				scrollListView.onTopActionSuccess(addData);
				showIfNull();
			}
			
			@Override
			public void onFailure(Error error) {
				showErrorView();
				scrollListView.onTopActionFailed();
			}
		});
	}
	
	/**
	 * Turns the response objects of type WebcStructCollectData into entities and ignores any other
	 * type. It returns how many rows were added, and that count goes to the scroll view's success
	 * handlers. For example, a first page of 10 items replaces the list with those 10 rows and
	 * returns 10.
	 */
	private int refreshList(WebcStructCollectListResponse response) {
		if(beforeId.equals("")){
			list.clear();
		}
		List<MyCollectionEntity> tempList = new ArrayList<MyCollectionEntity>();
		List<WebcObject> objectList = response.data.getObjects();
    	for (int i=0; i<objectList.size(); ++i) {
    		WebcObject object = objectList.get(i);
    		if (object instanceof WebcStructCollectData) {
    			MyCollectionEntity entity = logic
    						.getEntityFromWebcStruct((WebcStructCollectData)object);
    			tempList.add(entity);
    		}
    	}
    	list.addAll(tempList);
    	adapter.notifyDataSetChanged();
    	return tempList.size();
	}

	/**
	 * Called after every successful load or delete: with at least one row the list is shown, and
	 * with none it is hidden and the "no collected content" tip is shown.
	 */
	private void showIfNull() {
		if(list.size()>0) {
    		showData();
    	} else {
    		if (pageDataTipsViewBusiness != null) {
    			scrollListView.setVisibility(View.GONE);
    			
    			DataState dataState = new PageDataTipsViewBusiness.StateBuilder()
    					.setIconId(R.drawable.img_tips_default).setTips("暂无收藏内容").create();
    			pageDataTipsViewBusiness.show(dataState);
    		}
    	}
		
	}
	private void showData(){
		scrollListView.setVisibility(View.VISIBLE);
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.hide();
		}
	}
	
	private void getMore(){
		// The cursor becomes the id of the last, and oldest, row, so the server returns items
		// older than it and refreshList appends them without clearing.
		if(list != null && list.size() > 0){
			beforeId = list.get(list.size()-1).getId();
		}
		scrollListView.onBottomAction();
		logic.getMyCollection(beforeId, new CollectListCallback() {
			
			@Override
			public void onSuccess(WebcStructCollectListResponse response) {
				int addData =  refreshList(response);
				scrollListView.onBottomActionSuccess(addData);
				showIfNull();
			}
			
			@Override
			public void onFailure(Error error) {
				showErrorView();
				scrollListView.onBottomActionFailed();
			}
		});
	}
	
	private void showLoading() {
		scrollListView.setVisibility(View.GONE);
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showLoading();
		}
	}
	
	/**
	 * The network toast is always shown, but the error page replaces the list only when there are
	 * no rows, so rows already loaded stay visible after a failed refresh or page load.
	 */
	private void showErrorView() {
		Tip.show(this, R.string.network_exception);
		if (list.size() <= 0) {
			scrollListView.setVisibility(View.GONE);
			if (pageDataTipsViewBusiness != null) {
				pageDataTipsViewBusiness.showError();
			}
		}
	}
	
	private class ItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions reported by the list view include header rows, so the header count is
			// subtracted to get an index into list; any result outside the list is logged and the
			// click is ignored.
			position -= scrollListView.getRefreshableView().getHeaderViewsCount();
			if (position < 0 || position >= list.size()) {
				SwitchLogger.e(LOG_TAG, "onItemClick with position:" + position 
						+ " ,data size:" + list.size());
				return;
			}
			
			MyCollectionEntity entity = list.get(position);
			Intent intent = new Intent(HeartHoleMyCollectionActivity.this, HeartHoleDetailActivity.class);
			intent.putExtra(HeartHoleDetailActivity.INTENT_KEY_ID, entity.getId());
			// The detail screen is opened with the item id and an empty category.
			intent.putExtra(HeartHoleDetailActivity.INTENT_KEY_CATEGORY, "");
			startActivity(intent);
		}
		
	}
	
	private class ItemLongClick implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			
			// Out-of-range positions are still reported as handled by returning true, so no normal
			// click follows the long press.
			if (position < 0 || position >= list.size()) {
				return true;
			}
			
			MyCollectionEntity entity = list.get(position);
			
			new MyCollectionMenuDialog(HeartHoleMyCollectionActivity.this, entity, new CollectionCallback() {
				
				@Override
				public void onDeletedSucc() {
					// Removes the row by the position captured at long-press time, then refreshes
					// the adapter and switches to the empty tip if this was the last row.
					list.remove(position);
					adapter.notifyDataSetChanged();
					showIfNull();
				}
			}).show();
			
			return true;
		}

	}
	
}
