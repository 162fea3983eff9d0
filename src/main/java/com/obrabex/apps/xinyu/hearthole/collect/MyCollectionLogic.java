/*
 * Wraps the two server calls the collection screen uses: fetching one page of the user's collected
 * items and turning each returned record into a MyCollectionEntity. Each request carries the
 * signed-in account's auth and pauth values, read from AccountSystemFacade at the moment of the
 * call. The result comes back asynchronously through the CollectListCallback the caller supplies.
 */
package com.obrabex.apps.xinyu.hearthole.collect;

import android.app.Activity;

import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.lib.webc.WebcClient;
import com.obrabex.lib.webc.WebcClient.CollectListCallback;
import com.obrabex.lib.webc.WebcObject.WebcString;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCollectData;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCollectListRequest;

public class MyCollectionLogic {

	private Activity activity;
	
	public MyCollectionLogic(Activity activity){
		this.activity=activity;
		// WebcClient is configured with the server host, the default port and the default protocol
		// each time a MyCollectionLogic is built, before any request can be sent.
		WebcClient.setup(ServerCfg.HOST, WebcClient.DEFAULT_PORT, WebcClient.DEFAULT_PROTOCOL);
	}
	
	/**
	 * 获取我的收藏列表数据
	 * @param beforeId
	 * @param callback
	 */
	public void getMyCollection(String beforeId, CollectListCallback callback){
		WebcStructCollectListRequest request = new WebcStructCollectListRequest();
        
        WebcString auth=new WebcString();
        WebcString pauth=new WebcString();
        WebcString beforeid=new WebcString();
        
        auth.set(AccountSystemFacade.getInstance(activity).getAuth());
        pauth.set(AccountSystemFacade.getInstance(activity).getPauth());
        // The activity passes an empty string for the first page and the oldest loaded id for the
        // next one.
        beforeid.set(beforeId);
        
        request.auth = auth;
        request.pauth = pauth;
        request.beforeid = beforeid;
        
        WebcClient.invokeCollectList(request, callback);
	}
	
	/**
	 * 将response里的实体转换成MyCollectionEntity
	 * @param responseEntity
	 * @return MyCollectionEntity
	 */
	public MyCollectionEntity getEntityFromWebcStruct(WebcStructCollectData responseEntity) {
		// Copies the id, image, title and read count from their Webc wrappers into a new entity.
		MyCollectionEntity entity = new MyCollectionEntity();
		entity.setId(responseEntity.id.get());
		entity.setImg(responseEntity.img.get());
		entity.setTitle(responseEntity.title.get());
		entity.setRead(responseEntity.read.get());
		return entity;
	}
	
}
