/*
 * Fetches one article's detail, a page of its replies, and adds or removes it from the user's
 * collection through WebcClient, turning each response into app entity objects handed to nested
 * callback interfaces. The constructor configures WebcClient's host, and because every request
 * method is an instance method, that setup always runs before any request. The detail, collect and
 * uncollect requests carry the auth and pauth values from AccountSystemFacade, while the reply
 * request sends only the article id and a paging cursor. Every callback argument may be null, in
 * which case the response is dropped. getShareDesc is local and derives share text from content
 * already fetched.
 */
package com.obrabex.apps.xinyu.hearthole.detail;

import android.app.Activity;

import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.lib.webc.WebcClient;
import com.obrabex.lib.webc.WebcClient.ArticleDetailCallback;
import com.obrabex.lib.webc.WebcClient.CollectAddCallback;
import com.obrabex.lib.webc.WebcClient.CollectDelCallback;
import com.obrabex.lib.webc.WebcClient.Error;
import com.obrabex.lib.webc.WebcClient.PostListCallback;
import com.obrabex.lib.webc.WebcObject;
import com.obrabex.lib.webc.WebcObject.WebcNull;
import com.obrabex.lib.webc.WebcObject.WebcString;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructArticleDetailContent;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructArticleDetailRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructArticleDetailResponse;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCollectAddRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructCollectDelRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructPostListData;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructPostListRequest;
import com.obrabex.lib.webc.WebcObject.WebcStruct.WebcStructPostListResponse;

import java.util.ArrayList;
import java.util.List;

public class HeartHoleDetailLogic {

    /**
     * Used only to look up the AccountSystemFacade instance that supplies the auth values.
     */
    private Activity activity;

    public HeartHoleDetailLogic(Activity activity) {
        this.activity = activity;
        // The setup call is static, so each new instance repeats the same global client
        // configuration.
        WebcClient.setup(ServerCfg.HOST, WebcClient.DEFAULT_PORT, WebcClient.DEFAULT_PROTOCOL);
    }

    public void getHeartHoleDetail(final String id, final GetDetailCallback callback) {
        WebcStructArticleDetailRequest request = new WebcStructArticleDetailRequest();
        request.auth = new WebcString().set(AccountSystemFacade.getInstance(activity).getAuth());
        request.pauth = new WebcString().set(AccountSystemFacade.getInstance(activity).getPauth());
        request.id = new WebcString().set(id);

        WebcClient.invokeArticleDetail(request, new ArticleDetailCallback() {

            @Override
            public void onSuccess(WebcStructArticleDetailResponse webcDetailResponse) {
                // With no callback, the response is not parsed at all.
                if (callback == null) {
                    return;
                }

                HeartHoleDetailEntity entity = new HeartHoleDetailEntity();
                entity.setCategory(webcDetailResponse.data.category.get());
                entity.setFrom(webcDetailResponse.data.from.get());
                entity.setFromLink(webcDetailResponse.data.fromurl.get());
                // The id comes from the argument rather than from the response data.
                entity.setId(id);
                entity.setIsCollect(webcDetailResponse.data.iscollect.get());
                entity.setLinkType(webcDetailResponse.data.urltype.get());
                entity.setReadCount(webcDetailResponse.data.read.get());
                entity.setShareImg(webcDetailResponse.data.shareimg.get());
                entity.setTitle(webcDetailResponse.data.title.get());

                ArrayList<HeartHoleDetailContentEntity> contentEntityList = new ArrayList<HeartHoleDetailContentEntity>();
                // Objects that are not WebcStructArticleDetailContent are skipped, and the
                // remaining blocks keep the server's order.
                for (WebcObject contentObj : webcDetailResponse.data.content.getObjects()) {
                    if (contentObj instanceof WebcStructArticleDetailContent) {
                        HeartHoleDetailContentEntity contentEntity = new HeartHoleDetailContentEntity();
                        contentEntity.type = ((WebcStructArticleDetailContent) contentObj).type.get();
                        contentEntity.content = ((WebcStructArticleDetailContent) contentObj).detail.get();
                        // plain text carries no link data
                        if (contentEntity.type == HeartHoleDetailContentEntity.TYPE_CONTENT_MSG) {
                            contentEntityList.add(contentEntity);
                            continue;
                        }

                        // Only non-text blocks read link, linktype and ratio, so text blocks keep
                        // these fields at whatever defaults the entity gives them.
                        contentEntity.link = ((WebcStructArticleDetailContent) contentObj).link.get();
                        contentEntity.linkType = ((WebcStructArticleDetailContent) contentObj).linktype.get();
                        // The ratio arrives as a string, so "0.75" becomes 0.75. A non-numeric
                        // string makes parseDouble throw NumberFormatException inside onSuccess,
                        // and onSucc is then never reached.
                        contentEntity.ratio = Double.parseDouble(((WebcStructArticleDetailContent) contentObj).ratio.get());
                        contentEntityList.add(contentEntity);
                    }
                }

                entity.setContentEntities(contentEntityList);

                callback.onSucc(entity);
            }

            @Override
            public void onFailure(Error error) {
                if (callback == null) {
                    return;
                }

                // The code and message from the WebcClient error are passed through unchanged.
                callback.onError(error.getCode(), error.getMsg());
            }
        });

    }

    /**
     * beforeId is sent as the paging cursor with the article id. This request carries no auth or
     * pauth.
     */
    public void getHeartHoleDetailReplyList(String id, String beforeId, final GetReplyCallback callback) {
        WebcStructPostListRequest request = new WebcStructPostListRequest();
        request.id = new WebcString().set(id);
        request.beforeid = new WebcString().set(beforeId);

        WebcClient.invokePostList(request, new PostListCallback() {

            @Override
            public void onSuccess(WebcStructPostListResponse webcResponse) {
                if (callback == null) {
                    return;
                }

                List<HeartHoleReplyEntity> replyList = new ArrayList<HeartHoleReplyEntity>();
                // Entries that are not WebcStructPostListData are skipped. An empty page still
                // reaches onSucc as an empty list.
                for (WebcObject replyObj : webcResponse.data.getObjects()) {
                    if (replyObj instanceof WebcStructPostListData) {
                        HeartHoleReplyEntity replyEntity = new HeartHoleReplyEntity();
                        replyEntity.content = ((WebcStructPostListData)replyObj).content.get();
                        replyEntity.dateLine = ((WebcStructPostListData)replyObj).dateline.get();
                        replyEntity.pId = ((WebcStructPostListData)replyObj).pid.get();
                        // Icon and name come from the nested userinfo struct, while userid and
                        // userlevel are top-level fields of each post.
                        replyEntity.userIcon = ((WebcStructPostListData)replyObj).userinfo.icon.get();
                        replyEntity.userId = ((WebcStructPostListData)replyObj).userid.get();
                        replyEntity.userLevel = ((WebcStructPostListData)replyObj).userlevel.get();
                        replyEntity.userName = ((WebcStructPostListData)replyObj).userinfo.name.get();
                        replyList.add(replyEntity);
                    }
                }

                callback.onSucc(replyList);
            }

            @Override
            public void onFailure(Error error) {
                if (callback == null) {
                    return;
                }

                callback.onError(error.getCode(), error.getMsg());
            }
        });
    }

    /**
     * Adds the article to the user's collection. On failure, only the error code is forwarded and
     * the message is dropped.
     */
    public void collect(String id, final CollectActionCallback callback) {
        WebcStructCollectAddRequest request = new WebcStructCollectAddRequest();
        request.auth = new WebcString().set(AccountSystemFacade.getInstance(activity).getAuth());
        request.pauth = new WebcString().set(AccountSystemFacade.getInstance(activity).getPauth());
        request.id = new WebcString().set(id);

        WebcClient.invokeCollectAdd(request, new CollectAddCallback() {

            @Override
            public void onSuccess(WebcNull webcResponse) {
                if (callback == null) {
                    return;
                }

                callback.onSucc();
            }

            @Override
            public void onFailure(Error error) {
                if (callback == null) {
                    return;
                }

                // The flag is false here and true in unCollect, so one CollectActionCallback can
                // tell which of the two requests failed.
                callback.onError(error.getCode(), false);
            }
        });
    }

    /**
     * Mirrors collect with a delete request; only the request type and the error flag differ.
     */
    public void unCollect(String id, final CollectActionCallback callback) {
        WebcStructCollectDelRequest request = new WebcStructCollectDelRequest();
        request.auth = new WebcString().set(AccountSystemFacade.getInstance(activity).getAuth());
        request.pauth = new WebcString().set(AccountSystemFacade.getInstance(activity).getPauth());
        request.id = new WebcString().set(id);

        WebcClient.invokeCollectDel(request, new CollectDelCallback() {

            @Override
            public void onSuccess(WebcNull webcResponse) {
                if (callback == null) {
                    return;
                }

                callback.onSucc();
            }

            @Override
            public void onFailure(Error error) {
                if (callback == null) {
                    return;
                }

                callback.onError(error.getCode(), true);
            }
        });
    }

    /**
     * Returns the first text block's content, cut to its first 50 chars plus "...". For example,
     * 60 chars give 53 and exactly 50 chars stay unchanged. Link blocks are skipped, and a null
     * list, an empty list or a list with no text block yields "".
     */
    public String getShareDesc(List<HeartHoleDetailContentEntity> contentEntities) {
        if (contentEntities == null || contentEntities.size() == 0) {
            return "";
        }

        String shareDesc = "";

        int size = contentEntities.size();
        for (int index = 0; index < size; ++index) {
            HeartHoleDetailContentEntity entity = contentEntities.get(index);
            if (entity.type == HeartHoleDetailContentEntity.TYPE_CONTENT_MSG) {
                String desc = entity.content;
                // length and substring count UTF-16 code units, so a character outside the BMP
                // counts as two.
                if (desc.length() > 50) {
                    desc = desc.substring(0, 50) + "...";
                }

                shareDesc = desc;
                // The loop stops at the first text block; later text is never used.
                break;
            }
        }

        return shareDesc;
    }


    public interface GetDetailCallback {
        public void onSucc(HeartHoleDetailEntity entity);
        public void onError(int errCode, String msg);
    }

    public interface GetReplyCallback {
        public void onSucc(List<HeartHoleReplyEntity> replyList);
        public void onError(int errCode, String msg);
    }

    /**
     * isCollect in onError reports which request failed: false for collect, true for unCollect.
     */
    public interface CollectActionCallback {
        public void onSucc();
        public void onError(int errCode, boolean isCollect);
    }

}
