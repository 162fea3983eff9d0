/*
 * Shows a pull-to-refresh list of articles fetched through WebcClient, with a banner ad, a title
 * bar whose recommend button can pulse a badge, and a drop-down menu behind a shade. onCreate runs
 * initData, initView, initUpgrade and start in that order: dataList must exist before initList
 * hands it to the adapter, and the views must be found before the first request or the upgrade
 * callback touches them. getMore builds a list request, optionally carrying the last trackId, and
 * its callback passes the response to addData, which replaces or extends dataList and notifies the
 * adapter. Loading, error and data states switch between the list and a tips view, and the tips
 * view takes over only while dataList is empty.
 */
package com.obrabex.apps.xinyu.hearthole;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.qq.e.ads.AdView;
import com.obrabex.apps.matrix.advert.Advert;
import com.obrabex.apps.matrix.common.BaseActivity;
import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.AppInfoModel;
import com.obrabex.apps.xinyu.common.LinkFactory;
import com.obrabex.apps.xinyu.common.PageDataTipsViewBusiness;
import com.obrabex.apps.xinyu.common.XinyuMtaReporter;
import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.account.MineInfoModel;
import com.obrabex.apps.xinyu.common.cfg.ServerCfg;
import com.obrabex.apps.xinyu.common.container.SolifyArrayList;
import com.obrabex.apps.xinyu.common.popup.MorePopupWindow;
import com.obrabex.apps.xinyu.common.upgrade.UpgradeData;
import com.obrabex.apps.xinyu.common.upgrade.UpgradeDialog;
import com.obrabex.apps.xinyu.common.upgrade.UpgradeManager;
import com.obrabex.apps.xinyu.common.view.scroll.ScrollBase;
import com.obrabex.apps.xinyu.common.view.scroll.ScrollListView;
import com.obrabex.apps.xinyu.hearthole.detail.HeartHoleDetailActivity;
import com.obrabex.lib.webc.WebcClient;
import com.obrabex.lib.webc.WebcObject;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class HeartHoleActivity extends BaseActivity {
    /**
     * Intent extra key; actionIfNeed passes a non-empty value to LinkFactory right after the
     * upgrade check is started.
     */
    public static final String INTENT_FLAG_ACTION_LINK_STRING = "action_link";
    
    /**
     * Milliseconds for each half of the badge transition, also used as the repost delay, so each
     * step starts as the previous one ends.
     */
    private static final int DURATION_ANIMATION_TRASITION = 1500;
    private static final String SOLIFY_LIST_NAME = "heart_hole_list";
    
    /**
     * Backing list shared with HeartHoleListAdapter; only addData changes it, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<MainHeartHoleEntity> dataList;
    private ImageView titleNewImg;
    private ScrollListView scrollListView;
    private RelativeLayout adviewLayout;
    private BaseAdapter listAdpater;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    
    private ImageButton recommondBtn;
    private ImageButton moreBtn;
    /**
     * Paging cursor from the last successful response; it is -1 until the first reply and is sent
     * only on bottom loads when the list already has items.
     */
    private int trackId = -1;
    private View shade;
    private PopupWindow morePopup;

    private final String       LOG_TAG             = HeartHoleActivity.class.getSimpleName();
    /**
     * Set by hideNewAnimation to end the badge loop, and never cleared.
     */
    private boolean isAnimationStop = false;
    /**
     * True when the next step should run the transition forward rather than in reverse.
     */
    private boolean isReverse = true;
    /**
     * Created with the activity on the main thread, so reposted badge steps run there.
     */
    private Handler handler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_heart_hole);
        initData();
        initView();
        initUpgrade();
        start();
    }
    
    private void initData() {
        // Points WebcClient at the configured host before any request; getMore relies on this
        // having run.
        WebcClient.setup(ServerCfg.HOST, WebcClient.DEFAULT_PORT, WebcClient.DEFAULT_PROTOCOL);
        // Created before initView because initList gives this same list instance to the adapter.
        dataList = new SolifyArrayList<MainHeartHoleEntity>(this, SOLIFY_LIST_NAME, 100);
        // When logged in, loads the account credentials into MineInfoModel and starts a network
        // sync with no callback.
        if(AccountSystemFacade.getInstance(this).isLogin()) {
            MineInfoModel.getInstance(this).init(AccountSystemFacade.getInstance(this).getAuth(), 
                    AccountSystemFacade.getInstance(this).getPauth(), AccountSystemFacade.getInstance(this).getUid());
            MineInfoModel.getInstance(this).synFromNetWork(null);
        }
    }

    private void initUpgrade() { 
        // The check reports back through a callback that can hide the ad and recommend views and
        // then shows the dialog, so those views must already exist, which initView ensures.
        UpgradeManager.getInstance(this).checkUpgrade(new UpgradeManager.Callback() {
            
            @Override
            public void onUpgrade(UpgradeData upgradeData, boolean isAdShow, boolean isAppWallShow) {
                if (!isAdShow) {
                    hideAdView();
                }
                if (!isAppWallShow) {
                    hideRecommendView();
                }
                showUpgradeDialog(upgradeData);
            }
            
            @Override
            public void onError(int ret, String msg) {
                // A failure only shows a toast; the ad and recommend views keep their current
                // visibility.
                Tip.show(HeartHoleActivity.this, R.string.network_exception);
            }
        }, false);
       
        // Runs right after the check is requested, without waiting for its result.
        actionIfNeed();
    }

    public void hideAdView() {
        adviewLayout.setVisibility(View.GONE);
    }

    private void actionIfNeed() {
        String actionLink = getIntent().getStringExtra(INTENT_FLAG_ACTION_LINK_STRING);
        if(actionLink != null && actionLink.length() > 0) {
            LinkFactory.execute(this, actionLink, new String[] {"v1000_download_push"});
        }
    }
    
    private void showUpgradeDialog(UpgradeData upgradeData) {
        UpgradeDialog upgradeDialog = new UpgradeDialog(this, upgradeData, new UpgradeDialog.Callback() {
            
            @Override
            public void onUpgradeCancel(boolean isUpgradeForce) {
                SwitchLogger.d(LOG_TAG, "onUpgradeCancel isUpgradeForce=" + isUpgradeForce);
            }

            @Override
            public void onUpgrade(boolean isUpgradeForce) {
                SwitchLogger.d(LOG_TAG, "onUpgrade isUpgradeForce=" + isUpgradeForce);
                // A forced upgrade accepted by the user closes this activity; an optional one
                // leaves it open.
                if(isUpgradeForce) {
                    finish();
                }
            }

            @Override
            public void onRecommendCancel() {
                SwitchLogger.d(LOG_TAG, "onRecommendCancel");
            }

            @Override
            public void onRecomend() {
                SwitchLogger.d(LOG_TAG, "onRecomend");
            }
        });
        upgradeDialog.show();
    }
    
    private void initView() {
        // Order matters: initTitleView finds the buttons and badge image that initButtonView and
        // initNewAnimation use, initPopup creates morePopup before the more button's listener can
        // read it, and initList must run before start shows the loading state.
        initTitleView();
        initPopup();
        initButtonView();
        initNewAnimation();
        initList();
        initAdView();
        initDataTips();
    }
    
    private void initAdView() {
        adviewLayout = (RelativeLayout) findViewById(R.id.period_index_layout_adview);
        AdView adView = Advert.getBannerAdView(this, "YOUR_AD_APP_ID", "YOUR_BANNER_POS_ID");
        adviewLayout.addView(adView);
    }
    
    private void initList() {        
        scrollListView = (ScrollListView)findViewById(R.id.heart_hole_list_content);
        
        // 取消ListView发光效果
        if (DeviceInfo.getVersionSDK() >= Build.VERSION_CODES.GINGERBREAD) {
            scrollListView.setOverScrollMode(View.OVER_SCROLL_NEVER);            
        }

        ImageView headView = new ImageView(this);
        headView.setScaleType(ImageView.ScaleType.FIT_XY);
        int screenWidth = DeviceInfo.getScreenWidth(this);
        // Keeps the header at the 720 by 107 proportion of its artwork; integer math truncates,
        // e.g. width 1080 gives 115560 / 720 = 160.
        int height = screenWidth * 107 / 720;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, height);
        headView.setLayoutParams(params);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heart_hole_icon_tab_head);
        headView.setImageBitmap(bitmap);  
        
        // Added before setAdapter, which older Android versions require; the header shifts adapter
        // positions by one.
        scrollListView.getRefreshableView().addHeaderView(headView);
        
        listAdpater = new HeartHoleListAdapter(this, dataList);
        scrollListView.getRefreshableView().setAdapter(listAdpater);
        scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to a dataList index: with one header, tapping the
                // header gives -1 and is logged, while position 3 maps to index 2.
                position -= scrollListView.getRefreshableView().getHeaderViewsCount();
                if(position >= 0 && position < dataList.size()) {
                    MainHeartHoleEntity entity = dataList.get(position);
                    Intent intent = new Intent(HeartHoleActivity.this, HeartHoleDetailActivity.class);
                    intent.putExtra(HeartHoleDetailActivity.INTENT_KEY_ID, entity.getTid());
                    intent.putExtra(HeartHoleDetailActivity.INTENT_KEY_CATEGORY, entity.getCateGoryBg());
                    startActivity(intent);
                } else {
                    SwitchLogger.e(LOG_TAG, "onItemClick with position:" + position + " ," + "data size:" + dataList.size());
                }
            }
        });
        scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                // A pull at the top reloads from scratch; a pull at the bottom asks for the page
                // after trackId.
                getMore(false);
            }

            @Override
            public void onBottomAction() {
                getMore(true);
            }
        });
    }
    
    private void initTitleView() {
        // new
        titleNewImg = (ImageView)findViewById(R.id.period_index_title_img_new);
        // 推荐
        recommondBtn = (ImageButton)findViewById(R.id.title_igb_recommend);
        // 更多
        moreBtn = (ImageButton)findViewById(R.id.title_igb_more);
    }
    
    private void initDataTips() {
        View view = findViewById(R.id.heart_hole_detail_layout_data_tips);
        // An empty listener makes the tips view clickable, so taps on it are consumed and do not
        // reach views beneath it.
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        
        // If building the helper throws, pageDataTipsViewBusiness stays null, which is why the
        // show methods check it before use.
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(getString(R.string.network_exception));
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

                @Override
                public void onAction() {
                    // The error retry reloads the first page, like a pull at the top.
                    getMore(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void start() {
        getMore(false);
    }
    
    private void getMore(boolean isTrack) {
        WebcObject.WebcStruct.WebcStructArticleListRequest request = new WebcObject.WebcStruct.WebcStructArticleListRequest();
        // A bottom load with an empty list becomes a full reload: no track, the loading view is
        // shown, and the result is reported as a top action.
        final boolean trackFlag = (isTrack && dataList.size() > 0);
        if(trackFlag) {
            WebcObject.WebcInteger track = new WebcObject.WebcInteger();
            // Carries the cursor from the previous response so the server returns the following
            // page.
            track.set(trackId);
            request.track = track;
        } else {
            showLoadingView();
        }
        
        WebcClient.invokeArticleList(request, new WebcClient.ArticleListCallback() {
            
            @Override
            public void onFailure(WebcClient.Error error) {
                // The toast always appears; the error tips replace the list only when dataList is
                // empty.
                showErrorView();
                if(!trackFlag) {
                    scrollListView.onTopActionFailed();
                } else {
                    scrollListView.onBottomActionFailed();
                }
            }
            
            @Override
            public void onSuccess(WebcObject.WebcStruct.WebcStructArticleListResponse response) {
                showDataView();
                // The cursor is updated from every success, including full reloads, so the next
                // bottom load continues from this response.
                trackId = response.track.get();
                int addSize = addData(trackFlag, response);
                SwitchLogger.d(LOG_TAG, "get more succ with size:" + addSize + ", isTrack:" + trackFlag);
                if(!trackFlag) {
                    scrollListView.onTopActionSuccess(addSize);
                } else {
                    scrollListView.onBottomActionSuccess(addSize);
                }
            }
        });
    }
    
    private int addData(boolean isTrack, WebcObject.WebcStruct.WebcStructArticleListResponse response) {
        // A reload replaces the list; a tracked load appends to it.
        if(!isTrack) {
            dataList.clear();
        }
        
        List<MainHeartHoleEntity> moreData = new ArrayList<MainHeartHoleEntity>();
        ArrayList<WebcObject> responseData = response.data.getObjects();
        for(int i = 0; i < responseData.size(); i++) {
            WebcObject object = responseData.get(i);
            // Response entries of any other type are skipped and not counted.
            if(object instanceof WebcObject.WebcStruct.WebcStructArticleListData) {
                MainHeartHoleEntity entity = getEntityFromWebcStruct((WebcObject.WebcStruct.WebcStructArticleListData)object);
                moreData.add(entity);
            }
        }
        
        // Converted items are collected first and added in one call, so the adapter is notified
        // once.
        dataList.addAll(moreData);
        listAdpater.notifyDataSetChanged();
        
        // Returns only the number added by this response, not the list total, e.g. 10 when
        // appending 10 items to 20.
        return moreData.size();
    }
    
    private MainHeartHoleEntity getEntityFromWebcStruct(WebcObject.WebcStruct.WebcStructArticleListData responseEntity) {
        MainHeartHoleEntity entity = new MainHeartHoleEntity();
        
        entity.setCategory(responseEntity.category.get());
        // Draws a random background index for each entity, independent of its category text.
        entity.setCateGoryBg();
        entity.setDesc(responseEntity.desc.get());
        entity.setIcon(responseEntity.img.get());
        // The server sends an integer flag; only 1 counts as pinned.
        entity.setIsPin(responseEntity.ispin.get() == 1);
        entity.setLabel(responseEntity.label.get());
        entity.setReadCount(responseEntity.read.get());
        entity.setTid(responseEntity.id.get());
        entity.setTitle(responseEntity.title.get());
        
        return entity;
    }
    
    private void initNewAnimation() {
        // The badge is shown and pulsed only while AppInfoModel reports the recommendation as new.
        if(!AppInfoModel.getInstance(this).isRecommendNew()) {
            titleNewImg.setVisibility(View.GONE);
        } else {
            titleNewImg.setVisibility(View.VISIBLE);
            startAnimation();
        }
    }
    
    private Runnable loopAnimationRunnable = new Runnable() {
        
        @Override
        public void run() {
            startAnimation();
        }
    }; 
    
    /**
     * Alternates forward and reverse every 1500 ms by reposting itself, so the badge pulses until
     * isAnimationStop is set or onDestroy removes the post. A post already queued when
     * isAnimationStop is set still runs once but then does nothing. The title image's drawable
     * must be a TransitionDrawable.
     */
    private void startAnimation() {
        if(!isAnimationStop) {
            TransitionDrawable transition = (TransitionDrawable) titleNewImg.getDrawable();
            if(isReverse) {
                transition.startTransition(DURATION_ANIMATION_TRASITION);
                isReverse = false;
            } else {
                isReverse = true;
                transition.reverseTransition(DURATION_ANIMATION_TRASITION);
            }
            
            handler.postDelayed(loopAnimationRunnable, DURATION_ANIMATION_TRASITION);
        }
    }
    
    private void hideNewAnimation() {
        // The GONE check makes the body run at most once; resetTransition puts the drawable back
        // on its first layer before the image is hidden.
        if(titleNewImg.getVisibility() != View.GONE) {
            TransitionDrawable transition = (TransitionDrawable) titleNewImg.getDrawable();
            transition.resetTransition();
            titleNewImg.setVisibility(View.GONE);
            isAnimationStop = true;
        }
    }
    
    public void hideRecommendView() {
        hideNewAnimation();
        // Called from the upgrade callback when the app wall is off, and it also stops the badge
        // loop.
        recommondBtn.setVisibility(View.GONE);
    }
    
    private void initPopup() {
        shade = findViewById(R.id.heart_hole_shade);
        morePopup = new MorePopupWindow(this);
    }
    
    private void showLoadingView() {
        // The loading placeholder replaces the list only when there is nothing to show yet.
        if(dataList.size() <= 0) {
            scrollListView.setVisibility(View.GONE);
            if(pageDataTipsViewBusiness != null) {
                pageDataTipsViewBusiness.showLoading();
            }
        }
    }
    
    private void showDataView() {
        scrollListView.setVisibility(View.VISIBLE);
        if(pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
        }
    }
    
    private void showErrorView() {
        Tip.show(this, R.string.network_exception);
        
        if(dataList.size() <= 0) {
            scrollListView.setVisibility(View.GONE);
            if(pageDataTipsViewBusiness != null) {
                pageDataTipsViewBusiness.showError();
            }
        }
    }

    private void initButtonView() {
        recommondBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置已点击过
                AppInfoModel.getInstance(HeartHoleActivity.this).setRecommendNewExcute();
                // Hides and stops the badge right away, since the flag recorded just above is read
                // only by initNewAnimation.
                hideNewAnimation();
                Advert.showAppwall(HeartHoleActivity.this, "YOUR_AD_APP_ID", "YOUR_APPWALL_POS_ID", false);
                XinyuMtaReporter.report(HeartHoleActivity.this, XinyuMtaReporter.XINYU_BUTTON_APP_WALL_CLICK);
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the button closes the open popup and hides the shade.
                if (morePopup.isShowing()) {
                    shade.setVisibility(View.INVISIBLE);
                    morePopup.dismiss();
                } else {
                    ((MorePopupWindow)morePopup).initHead();
                    ((MorePopupWindow)morePopup).initHeadClick();
                    morePopup.showAsDropDown(v);
                    // The dismiss listener hides the shade also when the popup closes by any route
                    // other than the button.
                    morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        
                        @Override
                        public void onDismiss() {
                            setShadeVisibile(false);   
                        }
                    });
                    shade.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops a queued badge step so the runnable does not touch the image after the activity is
        // destroyed.
        handler.removeCallbacks(loopAnimationRunnable);
        super.onDestroy();
    }

    /**
     * True shows the shade; false makes it INVISIBLE rather than GONE, so it keeps its layout
     * space.
     */
    public void setShadeVisibile(boolean visibile) {
        if(!visibile) {
            shade.setVisibility(View.INVISIBLE);
        }else {
            shade.setVisibility(View.VISIBLE);
        }
    }
}
