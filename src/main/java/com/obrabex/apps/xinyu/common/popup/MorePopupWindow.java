/*
 * Builds the dropdown menu for HeartHoleActivity: a header with the account avatar and name, then
 * entries for collections, sharing, rating and logout. The constructor order matters, because
 * initView inflates the layout and finds every view that initHead, initListener and initHeadClick
 * then use. Login state is read only at construction, so the header text, the logout entry's
 * visibility and the header's clickability match that moment. Each handler that acts dismisses the
 * window and clears the activity's shade through a cast, so the window must be built with a
 * HeartHoleActivity.
 */
package com.obrabex.apps.xinyu.common.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.matrix.common.CommonUtils;
import com.obrabex.apps.matrix.share.ShareHelper;
import com.obrabex.apps.xinyu.R;
import com.obrabex.apps.xinyu.common.XinyuMtaReporter;
import com.obrabex.apps.xinyu.common.account.AccountSystemFacade;
import com.obrabex.apps.xinyu.common.account.LoginDialog;
import com.obrabex.apps.xinyu.common.account.MineInfoModel;
import com.obrabex.apps.xinyu.common.cfg.WebCacheCfg;
import com.obrabex.apps.xinyu.common.dialog.ExitDialog;
import com.obrabex.apps.xinyu.hearthole.HeartHoleActivity;
import com.obrabex.apps.xinyu.hearthole.collect.HeartHoleMyCollectionActivity;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

public class MorePopupWindow extends PopupWindow {

    private View view;
    
    private TextView headTxt;//头像+昵称
    private TextView collectTxt;//我的收藏
    private TextView shareTxt;//分享给好友
    private TextView scoreTxt;//给我们评分
    private TextView logoutTxt;//退出当前账号
    private View line;
    
    private Activity activity;
    //图片显示
    private WebCache webCache ;
    /**
     * Filled from MineInfoModel only when logged in; passed to setImg to load the avatar.
     */
    private String icon;
    private String name;
    /**
     * The default head drawable; setImg reuses it for the empty-URL case.
     */
    private Drawable img ;
    /**
     * Taken from the default drawable's minimum size so a downloaded avatar is drawn in the same
     * box as the default one.
     */
    private int headHeight ;
    private int headWidth ;
    
    
    public MorePopupWindow(Activity activity){
        super(activity);
        this.activity = activity;
        // Cache for user head images; setImg loads avatars through it.
        webCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
        initView(activity);//初始化界面
        initHead();//获取头像姓名
        initListener();//控件监听
        initHeadClick();//头像是否可点击
    }

    private void initView(Activity activity){
        this.view = LayoutInflater.from(activity).inflate(R.layout.popup_more, null);//填充布局
        ColorDrawable dw = new ColorDrawable(0x90000000);//背景颜色
        this.setContentView(view);//设置内容
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);//宽高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(dw);//背景
        this.setOutsideTouchable(false);//设置外部不可点击
        this.setFocusable(true);
        
        headTxt =  (TextView)view.findViewById(R.id.popup_head_txt);//头像
        collectTxt = (TextView)view.findViewById(R.id.popup_collect_txt);//我的收藏
        shareTxt = (TextView)view.findViewById(R.id.popup_share_txt);//跟朋友说（分享给好友）
        scoreTxt = (TextView)view.findViewById(R.id.popup_score_txt);//给我们评分
        logoutTxt = (TextView)view.findViewById(R.id.popup_exit_txt);//退出当前账号
        line = view.findViewById(R.id.popup_line);//线
    }
    
    /**
     * Starts from the default head and the logged-out label, so a logged-out user, or a download
     * still in flight, still shows something. When logged in, MineInfoModel is initialized with
     * auth, pauth and uid before name and icon are read. The separator line and logout entry are
     * then shown.
     */
    public void initHead(){
        img = view.getResources().getDrawable(R.drawable.xinyu_popup_default_head);//默认头像icon
        headHeight =  img.getMinimumHeight();
        headWidth = img.getMinimumWidth();
        // Uses the empty-URL branch of setImg, which reads img, headWidth and headHeight, so this
        // must come after they are set.
        setImg("");//设置默认头像
        headTxt.setText("未登录");//默认未登录
        if(AccountSystemFacade.getInstance(activity).isLogin()){
            MineInfoModel.getInstance(activity).init(AccountSystemFacade.getInstance(activity).getAuth(),
                    AccountSystemFacade.getInstance(activity).getPauth(),AccountSystemFacade.getInstance(activity).getUid());
            name = MineInfoModel.getInstance(activity).getName();//账号名字
            icon = MineInfoModel.getInstance(activity).getIcon();//账号头像
            Log.i("tag", "popup->" + name + "->" + icon);
            SwitchLogger.d("MorePopupWindow", "init head with name:" + name + ",icon:" + icon);
            // A non-empty icon starts an asynchronous download. The default head stays until
            // onDone replaces it.
            setImg(icon);//设置头像
            headTxt.setText(name);//设置账号显示
            line.setVisibility(View.VISIBLE);//登录显示
            logoutTxt.setVisibility(View.VISIBLE);
        }else{
            line.setVisibility(View.GONE);//未登录不显示
            logoutTxt.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }
    
    /**
     * Only the collection, share and rating handlers work the same whether or not the user is
     * logged in. The header handler is reachable only when logged out, because initHeadClick
     * disables the header otherwise.
     */
    private void initListener() {
        headTxt.setOnClickListener(new View.OnClickListener() {//头像点击
            
            @Override
            public void onClick(View v) {
                // Acts only while the window is showing, so a late click after dismissal does
                // nothing.
                if(isShowing()){
                    new LoginDialog(activity).show(new LoginDialog.Callback(){

                        @Override
                        public void onRegister() {
                            AccountSystemFacade.getInstance(activity).jumpRegister(activity);
                        }

                        @Override
                        public void onLogin() {
                            AccountSystemFacade.getInstance(activity).jumpLogin(activity);
                        }

                        @Override
                        public void onCancel() {
                            
                        }});
                    ((HeartHoleActivity)activity).setShadeVisibile(false);
                    dismiss();
                }
                
            }
        });
        shareTxt.setOnClickListener(new View.OnClickListener() {//分享好友点击
            
            @Override
            public void onClick(View v) {
                if(isShowing()){
                    share();
                    dismiss();
                    ((HeartHoleActivity)activity).setShadeVisibile(false);
                }
                
            }
        });
        // A logged-out user gets the login dialog instead of the collection screen; both branches
        // close the popup and clear the shade.
        collectTxt.setOnClickListener(new View.OnClickListener() {//我的收藏点击
            
            @Override
            public void onClick(View v) {
                //未登录，先跳登录界面
                if(!AccountSystemFacade.getInstance(activity).isLogin()){
                    new LoginDialog(activity).show(new LoginDialog.Callback(){

                        @Override
                        public void onRegister() {
                            AccountSystemFacade.getInstance(activity).jumpRegister(activity);
                        }

                        @Override
                        public void onLogin() {
                            AccountSystemFacade.getInstance(activity).jumpLogin(activity);
                        }

                        @Override
                        public void onCancel() {
                            
                        }});
                    ((HeartHoleActivity)activity).setShadeVisibile(false);
                    dismiss();
                }else{
                
                    Intent intent = new Intent (activity,HeartHoleMyCollectionActivity .class);
                    activity.startActivity(intent);
                    dismiss();
                    ((HeartHoleActivity)activity).setShadeVisibile(false);
                }
            }
        });
        scoreTxt.setOnClickListener(new View.OnClickListener() {//给我们评分点击
            
            @Override
            public void onClick(View v) {
                score();
                dismiss();
                ((HeartHoleActivity)activity).setShadeVisibile(false);
                
            }
        });
        // The popup is dismissed before ExitDialog opens. The dialog's default callback logs out
        // and then offers the login dialog.
        logoutTxt.setOnClickListener(new View.OnClickListener() {//退出当前账号点击
            
            @Override
            public void onClick(View v) {
                dismiss();
                ((HeartHoleActivity)activity).setShadeVisibile(false);
                ExitDialog exitDialog = new ExitDialog(activity);//退出账号
                exitDialog.show();
            }
        });
        
    }

    /**
     * An empty URL takes the local default drawable at once. Otherwise the image is fetched
     * asynchronously. onProgress and onFail do nothing, so on failure the default set earlier
     * stays.
     */
    private void setImg(String url){
        ImageView imageView = null;
        if(!url.equals("")){
            webCache.getImage(url, new WebCache.GetImageCallback() {
                
                @Override
                public void onProgress(String url, int progress, ImageView imageView) {
                }
                
                @Override
                public void onFail(String url, int errorCode, ImageView imageView) {
                }
                
                @Override
                public void onDone(String url, Bitmap bitmap, ImageView imageView) {
                    Drawable img = new BitmapDrawable(bitmap);
                    // setCompoundDrawables draws with the bounds already set on the drawable, so
                    // sizing it to the default head's width and height must come first.
                    img.setBounds(0, 0, headWidth, headHeight);
                    headTxt.setCompoundDrawables(img, null, null, null);
                }
            }, imageView, false);
        }else{
            img.setBounds(0, 0, headWidth, headHeight);
            headTxt.setCompoundDrawables(img, null, null, null);
        }
    }
    
    /**
     * <分享给好友>回调
     */
    private void share(){
        // Reports the share click before the system share sheet opens.
        XinyuMtaReporter.report(activity, XinyuMtaReporter.XINYU_SHARE_APP);//分享好友点击（mta上报）
        ShareHelper.shareText(activity, "最近在手机上下载安装了一个闺蜜心语的应用，内容超好看诶！快来看看吧>>点击下载"
                + "http://apps.example/download/getapp.php"
                , "分享给好友");
        
    }
    
    /**
     * The header is enabled only when logged out, so a logged-in user's tap on their own name does
     * not open the login dialog.
     */
    public void initHeadClick(){
        if(!AccountSystemFacade.getInstance(activity).isLogin()){
            headTxt.setEnabled(true);
        }else{
            headTxt.setEnabled(false);
        }
    }
    
    /**
     * Delegates to CommonUtils.marketRating with the host activity.
     */
    private void score(){
        CommonUtils.marketRating(activity);
    }

}
