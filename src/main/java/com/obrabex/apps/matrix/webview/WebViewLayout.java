/*
 * Builds its view tree in code as a vertical column: a 50 dp title bar with centered title text
 * between a back button on the left and a refresh button on the right, and below it a WebView that
 * fills the rest. Every size in dp is multiplied by the density from DeviceInfo. The public view
 * fields are what WebViewActivity uses to attach listeners, set the title and load pages.
 */
package com.obrabex.apps.matrix.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.matrix.R;
import com.obrabex.libs.common.util.DeviceInfo;

class WebViewLayout extends LinearLayout{

    public WebView webView;
    public TextView titleTextView;
    public ImageButton backButton;
    public ImageButton refreshButton;
    
    private Context context;
    private RelativeLayout titleLayout;
    
    /**
     * The default of 1.0 is replaced in initViews before any size is computed from it.
     */
    private float density           = 1.0f;

    public WebViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        initViews();
    }

    public WebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initViews();
    }

    public WebViewLayout(Context context) {
        super(context);
        
        initViews();
    }
    
    private void initViews(){
        // All three constructors call this, so the children exist as soon as the layout is
        // constructed; the cached context is used to create each child.
        context                             = getContext();
        density                             = DeviceInfo.getDensity(context);
        
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.rgb(236, 236, 237));
        
        initTitleLayout();
        initWebView();
        
        // The order of addView puts the title bar above the WebView.
        addView(titleLayout);
        addView(webView);
    }
    
    private void initTitleLayout(){
        // The text view and buttons must exist before titleLayout is built, because they are added
        // to it right after.
        initTitleTextView();
        initImageButton();
        
        titleLayout                         = new RelativeLayout(context);
        // The cast truncates; at density 1.5 the height is 75 px, and at density 2.0 it is 100 px.
        int titleHeight                     = (int)(50f * density);
        LayoutParams layoutParams           = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        titleLayout.setLayoutParams(layoutParams);
        titleLayout.setBackgroundColor(Color.rgb(255, 93, 131));
        
        titleLayout.addView(titleTextView);
        titleLayout.addView(backButton);
        titleLayout.addView(refreshButton);
    }
    
    private void initTitleTextView(){
        titleTextView                       = new TextView(context);
        RelativeLayout.LayoutParams layoutParams    = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The centered text is inset 40 dp on each side, which is 60 px at density 1.5.
        int margin                          = (int)(40f * density);
        
        layoutParams.setMargins(margin, 0, margin, 0);
        
        titleTextView.setLayoutParams(layoutParams);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setSingleLine(true);
        // A plain float text size is in scaled pixels (sp), so it follows the user's font-size
        // setting.
        titleTextView.setTextSize(18f);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
    }
    
    private void initImageButton(){
        int btnWidth                        = (int)(50f * density);
        RelativeLayout.LayoutParams layoutParams    = new RelativeLayout.LayoutParams(btnWidth, LayoutParams.MATCH_PARENT);
        
        backButton                          = new ImageButton(context);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton.setLayoutParams(layoutParams);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setImageResource(R.drawable.matrix_title_icon_back);
        backButton.setBackgroundDrawable(getBtnBgSelector());
        
        // A fresh params object is needed because addRule adds to the existing rules; reusing the
        // first one would give the refresh button both ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT.
        layoutParams                        = new RelativeLayout.LayoutParams(btnWidth, LayoutParams.MATCH_PARENT);
        refreshButton                       = new ImageButton(context);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        refreshButton.setLayoutParams(layoutParams);
        refreshButton.setScaleType(ImageView.ScaleType.CENTER);
        refreshButton.setImageResource(R.drawable.matrix_title_icon_refresh);
        refreshButton.setBackgroundDrawable(getBtnBgSelector());
    }
    
    private void initWebView(){
        webView                             = new WebView(context);
        
        // In the vertical column, the WebView comes after the fixed-height title bar and takes the
        // remaining height.
        LayoutParams layoutParams           = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setBackgroundResource(android.R.color.transparent);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    private StateListDrawable getBtnBgSelector(){
        // A new drawable is built for each call, so each button gets its own state list.
        ColorDrawable pressedDrawable            = new ColorDrawable(0x80e6496c);
        ColorDrawable normalDrawable             = new ColorDrawable(Color.TRANSPARENT);
        
        StateListDrawable stateListDrawable     = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // The empty state set matches every state, and StateListDrawable uses the first entry that
        // matches. It must therefore come after the pressed entry, or the pressed color would
        // never show.
        stateListDrawable.addState(new int[]{}, normalDrawable);
        
        return stateListDrawable;
    }
    
}
